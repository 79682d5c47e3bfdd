/*
 * Encrypts a file into a 58-byte header followed by CBC ciphertext. It can decrypt such a file
 * back in one pass, or hand the plaintext out one block at a time. The header holds a marker, a
 * 20-byte random salt and the SHA-256 of the plaintext. The salt and the seed bytes feed a PBKDF2
 * session key, while a 1024-round hash of the seed alone is the first argument to the cipher init.
 * Streams, cipher, header and finished flag are instance fields shared by every call, so
 * decryptByLine_Init must precede decryptByLine_Update and operations on one instance must not
 * overlap.
 */
package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSCryptoConst;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPkcs1PrivateKey;
import com.dalleria.crypto.KSPkcs5;
import com.dalleria.crypto.KSSeed;
import com.dalleria.crypto.KSSha2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class RSKSWFileManager {

    /**
     * Read and write unit: each read fills at most 1024 bytes, and the cipher output buffer has
     * the same size.
     */
    private static final int BLOCK_SIZE = 1024;
    // Magic(6 bytes) + random salt(20 bytes) + Hash(32 bytes)
    private static final int HEADER_SIZE = 58;

    /**
     * Reassigned by hashFile, encrypt, decrypt and decryptByLine_Init, so encrypt hashes the
     * source before opening its own stream here.
     */
    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;

    /**
     * One cipher object for the instance's lifetime; its init, update and final state carries
     * across the decryptByLine calls.
     */
    private KSSeed cipher;

    /**
     * Singleton, built only by the synchronized getInstance.
     */
    private static RSKSWFileManager instance;

    /**
     * Null until getSeedBytes first runs, then cached; both derived keys come from it, so a file
     * decrypts only under the seed it was encrypted with.
     */
    private byte[] seed;
    // marker at the start of an encrypted file
    private final byte[] magic = KSPkcs1PrivateKey.decodeString("RSKSWF").getBytes();

    /**
     * Cleared at the start of each operation and set by markFinished; once set,
     * decryptByLine_Update returns null.
     */
    private boolean finished = false;

    /**
     * Filled by decryptByLine_Init and read by decryptByLine_Update for the stored hash; encrypt
     * and decrypt use local arrays of the same name instead.
     */
    byte[] header = new byte[HEADER_SIZE];

    /**
     * Builds the instance only when the library state for schemaOptionEFlag is zero or above; a
     * negative state is thrown, caught and logged, and null is returned, so callers must check for
     * null and a later call retries.
     */
    public static synchronized RSKSWFileManager getInstance(Context context) {
        try {
            if (instance == null) {
                RSKSWLibrary.getInstance(context);
                int state = RSKSWLibrary.getLibraryState(RSKSWLibrary.schemaOptionEFlag);
                if (state < 0) {
                    throw new RSKSWException(state);
                }
                instance = new RSKSWFileManager(context);
            }
        } catch (RSKSWException e) {
            instance = null;
            RSKSWLog.printStackTrace(e);
        }
        return instance;
    }

    /**
     * Returns a negative code for a missing or empty source, otherwise the output count of the
     * last CBCEncryptUpdate call, not the total written size.
     */
    public int encrypt(String sourcePath, String targetPath) throws RSKSWException {
        byte[] blockPlain = new byte[BLOCK_SIZE];
        byte[] blockCipher = new byte[BLOCK_SIZE];
        byte[] header = new byte[HEADER_SIZE];
        byte[] iv = null;
        byte[] key = null;
        byte[] hash = null;
        int result;

        // get the nonce
        iv = RSKSWUtils.getSecRandom(20);
        // hash
        hash = hashFile(sourcePath);

        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);

        if (sourceFile.exists() == false) {
            return RSKSWException.RSKSW_ERR_FM_FILE_NOTFOUND;
        }
        // An empty source stops here, after hashing but before the target file is opened.
        if (sourceFile.length() == 0) {
            return RSKSWException.RSKSW_ERR_FM_EMPTY_FILE;
        }

        try {
            inputStream = new BufferedInputStream(new FileInputStream(sourceFile), BLOCK_SIZE);
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile), BLOCK_SIZE);

            finished = false;

            // Header layout: marker at 0, salt at 6, plaintext hash at 26; decrypt and
            // decryptByLine_Init read these same ranges back.
            System.arraycopy(magic, 0, header, 0, 6);
            System.arraycopy(iv, 0, header, 6, 20);
            System.arraycopy(hash, 0, header, 26 , 32);

            // The session key changes per file through the random salt, while the stretched seed
            // is the same for every file under one seed.
            key = deriveSessionKey(iv);
            byte[] stretchedSeed = stretchKey(getSeedBytes());

            // The header goes out unencrypted ahead of all ciphertext; decrypt reads exactly 58
            // bytes before starting the cipher.
            outputStream.write(header, 0, HEADER_SIZE);

            result = cipher.CBCEncryptInit(stretchedSeed, key);
            if (result < 0) {
                return RSKSWException.RSKSW_ERR_FM_ENCRYPT_FAIL;
            }

            int readSize = 0;
            // Each chunk of up to 1024 plaintext bytes yields result ciphertext bytes; the last
            // partial block and its padding come out of CBCEncryptFinal.
            while ((readSize = inputStream.read(blockPlain)) != -1) {
                result = cipher.CBCEncryptUpdate(blockCipher, blockPlain, readSize);
                if (result < 0) {
                    break;
                }
                outputStream.write(blockCipher, 0, result);
            }

            int finalSize = cipher.CBCEncryptFinal(blockCipher);
            if (finalSize < 0) {
                return RSKSWException.RSKSW_ERR_FM_ENCRYPT_FAIL;
            }
            outputStream.write(blockCipher, 0, finalSize);
            inputStream.close();
            outputStream.close();

            markFinished();
        } catch (FileNotFoundException e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_NOTFOUND , e.getMessage());
        } catch (IOException e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_IO_FAIL , e.getMessage());
        }

        return result;
    }

    /**
     * Streams the file through KSNative's SHA-256 in 1024-byte chunks, passing only the bytes
     * actually read; a missing file throws FILE_NOTFOUND and a read or hash failure throws
     * FILE_READ_FAIL.
     */
    private byte[] hashFile(String path) throws RSKSWException {
        File sourceFile = new File(path);
        byte[] contentByte = new byte[BLOCK_SIZE];
        byte[] hash = new byte[32];
        int readSize;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
            KSNative.getInstance().hash_init(KSCryptoConst.KS_HASH_ID_SHA256);
            while ((readSize = inputStream.read(contentByte)) != -1)
                KSNative.getInstance().hash_update(contentByte, readSize);
            inputStream.close();
            if (KSNative.getInstance().hash_final(hash) < 0)
                throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_READ_FAIL);
        } catch (FileNotFoundException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_NOTFOUND);
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_READ_FAIL);
        }
        return hash;
    }

    /**
     * Falls back to getUniqueId encoded with the platform default charset, so the same id on
     * another charset gives different key bytes.
     */
    private byte[] getSeedBytes() throws RSKSWException {
        if (seed == null) {
            seed = getUniqueId().getBytes();
        }
        return seed;
    }

    /**
     * Reached only through getInstance after the library state check.
     */
    private RSKSWFileManager(Context context) {
        cipher = new KSSeed();
    }

    /**
     * Hashes the material once, then 1023 more times, 1024 digests in all, and keeps the first 16
     * bytes as the key.
     */
    private byte[] stretchKey(byte[] keyMaterial) throws RSKSWException {
        byte[] key = new byte[16];
        KSSha2 sha2 = new KSSha2();
        byte[] digest = sha2.digest(keyMaterial);

        for (int i = 0; i < 1023; i++) {
            digest = sha2.digest(digest);
        }
        System.arraycopy(digest, 0, key, 0, 16);
        return key;
    }

    /**
     * Queries the library state without creating or touching the singleton.
     */
    public static int getLibraryState(Context context) {
        RSKSWLibrary.getInstance(context);
        return RSKSWLibrary.getLibraryState(RSKSWLibrary.schemaOptionEFlag);
    }

    /**
     * PBKDF2 over the seed bytes with the 20-byte header salt, 1024 iterations and a 16-byte
     * result; encrypt and both decrypt paths must use these same parameters.
     */
    private byte[] deriveSessionKey(byte[] iv) throws RSKSWException {
        KSPkcs5 kdf = new KSPkcs5();
        return kdf.PBKDF2(getSeedBytes(), iv, 1024, 16);
    }


    /**
     * On success returns dec_len, the output size of the last update before padding is removed;
     * errors come back as negative codes or thrown exceptions.
     */
    public int decrypt(String sourcePath, String targetPath) throws RSKSWException {
        byte[] blockCipher = new byte[BLOCK_SIZE];
        byte[] blockPlain = new byte[BLOCK_SIZE];
        byte[] header = new byte[HEADER_SIZE];
        byte[] hash = null;
        byte[] key = null;
        int readSize = 0;
        int dec_len = 0;
        int result;

        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);

        if (sourceFile.exists() == false) {
            return RSKSWException.RSKSW_ERR_FM_FILE_NOTFOUND;
        }
        if (sourceFile.length() == 0) {
            return RSKSWException.RSKSW_ERR_FM_EMPTY_FILE;
        }

        try {
            inputStream = new BufferedInputStream(new FileInputStream(sourceFile), BLOCK_SIZE);
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile), BLOCK_SIZE);

            finished = false;

            // A file shorter than 58 bytes fails here before any key work.
            if (inputStream.read(header) != HEADER_SIZE) {
                return RSKSWException.RSKSW_ERR_FM_WRONG_HEADER_LENGTH;
            }

            // Rebuilds the same two keys as encrypt, taking the salt from header bytes 6 to 26.
            if (Arrays.equals(Arrays.copyOfRange(header, 0, 6), magic)) {
                byte[] stretchedSeed = stretchKey(getSeedBytes());
                key = deriveSessionKey(Arrays.copyOfRange(header, 6, 26));
                result = cipher.CBCDecryptInit(stretchedSeed, key);
            } else {
                return RSKSWException.RSKSW_ERR_FM_WRONG_HEADER_TYPE;
            }
            if (result < 0) {
                return RSKSWException.RSKSW_ERR_FM_DECRYPT_FAIL;
            }

            // a short block is the last one; it is written once the padding is known
            while ((readSize = inputStream.read(blockCipher)) != -1) {
                // A full block with bytes still after it is written at once. Any other block is
                // the last and stays in blockPlain until the padding length is known. Example:
                // 2064 ciphertext bytes are read as 1024 and 1024, both written, then 16, which is
                // held.
                if (readSize == BLOCK_SIZE && inputStream.available() > 0) {
                    result = cipher.CBCDecryptUpdate(blockPlain, blockCipher, readSize);
                    outputStream.write(blockPlain, 0, result);
                } else {
                    result = cipher.CBCDecryptUpdate(blockPlain, blockCipher, readSize);
                }
                if (result < 0) {
                    return result;
                }
            }
            // Length of the held last block, still including padding.
            dec_len = result;
            // The final call's result is taken as the padding length to strip. Example: dec_len 16
            // and result 5 write 11 bytes.
            result = cipher.CBCDecryptFinal();

            if (result < 0) {
                return result;
            }

            outputStream.write(blockPlain, 0, (dec_len - result));
            inputStream.close();
            outputStream.close();

            markFinished();
        } catch (FileNotFoundException e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_NOTFOUND , e.getMessage());
        } catch (IOException e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_IO_FAIL , e.getMessage());
        }

        // Re-reads the written output; if its SHA-256 differs from header bytes 26 to 58, the
        // output file is deleted.
        hash = hashFile(targetPath);
        if (!Arrays.equals(Arrays.copyOfRange(header, 26, 58), hash)) {
            targetFile.delete();
            return RSKSWException.RSKSW_ERR_FM_WRONG_HASH;
        }
        return dec_len;
    }

    /**
     * Opens the stream, reads the header into the field and initialises the cipher and a running
     * SHA-256; it returns hash_init's result. A wrong marker gives DECRYPT_FAIL here rather than
     * WRONG_HEADER_TYPE.
     */
    public int decryptByLine_Init(String filePath) throws RSKSWException {
        File sourceFile;
        int readSize = 0;
        int result;

        try {
            sourceFile = new File(filePath);

            if (sourceFile.exists() == false) {
                return RSKSWException.RSKSW_ERR_FM_FILE_NOTFOUND;
            }
            if (sourceFile.length() == 0) {
                return RSKSWException.RSKSW_ERR_FM_EMPTY_FILE;
            }

            inputStream = new BufferedInputStream(new FileInputStream(sourceFile), BLOCK_SIZE);
            finished = false;

        } catch (FileNotFoundException e) {
            return RSKSWException.RSKSW_ERR_FM_FILE_NOTFOUND;
        }


        try {
            readSize = inputStream.read(header);
        } catch (IOException e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_READ_FAIL , e.getMessage());
        }

        if (readSize != HEADER_SIZE) {
            return RSKSWException.RSKSW_ERR_FM_WRONG_HEADER_LENGTH;
        }

        if (Arrays.equals(Arrays.copyOfRange(header, 0, 6), this.magic)) {
            byte[] stretchedSeed = stretchKey(getSeedBytes());
            byte[] key = deriveSessionKey(Arrays.copyOfRange(header, 6, 26));
            result = cipher.CBCDecryptInit(stretchedSeed, key);
        } else {
            return RSKSWException.RSKSW_ERR_FM_DECRYPT_FAIL;
        }
        if (result < 0) {
            return result;
        }
        return KSNative.getInstance().hash_init(KSCryptoConst.KS_HASH_ID_SHA256);
    }

    /**
     * Each call returns the next decrypted block and adds it to the running hash. The last block
     * has its padding stripped, finishes the cipher, closes the stream and checks the hash; after
     * that, calls return null.
     */
    public byte[] decryptByLine_Update() throws RSKSWException {
        byte[] blockCipher = new byte[BLOCK_SIZE];
        byte[] blockPlain = null;
        byte[] tempPlain = null;
        byte[] hash = new byte[32];
        int readSize = 0;
        int result;

        if (isFinished() == true) {
            return null;
        }

        try {
            readSize = inputStream.read(blockCipher);
        } catch (IOException e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_READ_FAIL , e.getMessage());
        }

        // Same last-block test as decrypt, through the wrapped available().
        if (readSize == BLOCK_SIZE && available() > 0) {
            blockPlain = new byte[BLOCK_SIZE];
            result = cipher.CBCDecryptUpdate(blockPlain, blockCipher, readSize);
            if (result < 0) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_DECRYPT_FAIL);
            }
            result = KSNative.getInstance().hash_update(blockPlain, result);
            if (result < 0) {
                throw new RSKSWException(result);
            }
        } else if (readSize <= BLOCK_SIZE) {
            tempPlain = new byte[BLOCK_SIZE];
            result = cipher.CBCDecryptUpdate(tempPlain, blockCipher, readSize);
            if (result < 0) {
                throw new RSKSWException(result);
            }
            // Returns the padding length and sets finished, so the next call returns null.
            final int update =decryptByLine_Final();
            // Example: result 16 and padding 5 give an 11-byte final array.
            blockPlain = new byte[result - update];
            System.arraycopy(tempPlain, 0, blockPlain, 0, result - update);
            result = KSNative.getInstance().hash_update(blockPlain, result - update);
            if (result < 0) {
                throw new RSKSWException(result);
            }
            result = KSNative.getInstance().hash_final(hash);
            if (result < 0) {
                throw new RSKSWException(result);
            }
            // On a mismatch the block is wiped through RSKSWUtils.removeBytes before the
            // exception, so the caller never receives it.
            if (!Arrays.equals(Arrays.copyOfRange(header, 26, 58), hash)) {
                RSKSWUtils.removeBytes(blockPlain);
                throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_WRONG_HASH);
            }
        }
        return blockPlain;
    }

    /**
     * Runs automatically on the last block; a caller may also invoke it to end a session early,
     * which closes the stream and stops further updates.
     */
    public int decryptByLine_Final() throws RSKSWException {
        int result = cipher.CBCDecryptFinal();
        markFinished();
        try {
            inputStream.close();
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_READ_FAIL, e.getMessage());
        }
        return result;
    }

    /* bytes left in the file: a full block with none after it is the last one */
    private int available() throws RSKSWException {
        try {
            return inputStream.available();
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_FM_FILE_READ_FAIL, e.getMessage());
        }
    }

    private boolean isFinished() {
        return finished;
    }

    /**
     * Source of the default seed used when setSeed has not supplied one.
     */
    public String getUniqueId() throws RSKSWException {
        return RSKSWUtils.getUniqueId();
    }

    /**
     * Takes effect on the next key derivation; passing null makes getSeedBytes fall back to the
     * unique id again.
     */
    public void setSeed(byte[] seed) {
        this.seed = seed;
    }

    private void markFinished() {
        this.finished = true;
    }
}
