/*
 * Android activity that sets up a signing library and gives test actions for it: saving a built-in
 * certificate with two keys, a PIN/bio check, encrypting and decrypting a sample file in external
 * storage, and runtime permission requests. onCreate shows the library version, hands this
 * activity to a listener object for each of six buttons, then shows a progress dialog and starts
 * InitTask on a background thread. The storage path is fixed when the object is constructed and
 * shared by both file helpers. The storage and phone-state permission requests both use request
 * code 0, so onRequestPermissionsResult handles their results in one branch.
 */
package com.dalleria.signing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.ReqInfoBean;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCmp;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWFileManager;
import com.dalleria.ksw.RSKSWLibrary;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields hold the views bound in onCreate and state shared between the helper methods. Each
 * button's listener object is built with a reference to this activity.
 */
public final class MainActivity extends Activity {

    public static final String LOG_TAG = "";
    /**
     * Built with a reference to this activity when the object is constructed, before onCreate
     * runs.
     */
    Handler uiHandler = new UiHandler(this);
    TextView versionText;
    Button fileDecryptButton;
    Button certSaveButton;
    Button encryptButton;
    Button pinBioTestButton;
    Button permissionButton;
    Button pinBioButton;
    /**
     * Absolute path of the external storage root. Both file helpers prefix their sample file names
     * with it.
     */
    String storageDirectory;
    /**
     * Replaced on each showProgressDialog call; nothing in this class dismisses it.
     */
    ProgressDialog progressDialog;
    private final int initialValue = 0;



    /**
     * Reads the storage root at construction time, so the path is set before any button can
     * trigger a file helper.
     */
    public MainActivity() {
        storageDirectory = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
    }

    /**
     * Passes one certificate and two keys, each held as a hex literal in code, to the certificate
     * manager in a single savePinBioCert call.
     */
    void saveCertificates() {
        String mCertificateString = KSNet.decodeString("308203de308202c6a003020102020831030eb6ab3fd3ec300d06092a864886f70d01010b05003052310b3009060355040613026b723110300e060355040a0c077965737369676e31153013060355040b0c0c416363726564697465644341311a301806035504030c117965737369676e434120436c6173732032301e170d3235303130313030303030305a170d3435313233313233353935395a3055310b3009060355040613026b723110300e060355040a0c077965737369676e31143012060355040b0c0b706572736f6e616c344942311e301c06035504030c1544616c6c657269612053616d706c6528293030303130820122300d06092a864886f70d01010105000382010f003082010a0282010100a2d31c2f280700744f1a926fd38c98a6688409ebac4be0bca976ed084e2a7e56354fa314c23641fe8cd8c79755363e7544ecea9e7ee6e40715cbe0922c64d6e679c03cac94e522fecf442c99cba59e0590c5a44abdc606bf10aa978e37ff704772328bf9176bfded4369bd042c557bebc1bb1c566b166587a42d8d24679ef23d07ca49a572472c38e4650b71b08360887959c8ab6bb67e849cb9bf4bb83e47178599e32889a0cb25d26a14cc541b13ec3802f59881509af19dc91fbca7c0435d857f86c6e824de922b651d4c548818719489f5582193dec119731465dd352a94b131ff109d10d797e30a9ba0cac9070a01c3e9bbcefd551268072c30978bb8870203010001a381b43081b1300e0603551d0f0101ff0404030206c030380603551d200431302f302d06092a831a8c9a450101043020301e06082b0601050507020230120c10706572736f6e616c207369676e696e6730650603551d110101ff045b3059a05706092a831a8c9a440a0101a04a30480c0f44616c6c657269612053616d706c65303530333031300b0609608648016503040201a0220420e05956a4efcbeeba21b6115f3ff597b55161832f619000e66a63ca673541a396300d06092a864886f70d01010b050003820101006a9c7036b8fd6421cc5035a07cc5f684dc2102956c9da967ddb7299508efd5dfe9f70ac8058d61c230ce2eae7625997a74e17ae6f2ec14e7fcee71fc5e2e841839616e9b6b9471ed2bb94b0412bd3907580e32cdc6ae32a1ac92406c0b6063dc1580ca37c74f2570f53118d4c40112b0070217fc16c6bd2b7388541e32914a5844a0a7fa7889a62bdec6fd5daf9463de9b712146dd6dc5f0a1832b8eb14e18a407daa272f9dffa73752da5e811743db47fcfe296e14512872220258ba8ca973c4195adf311c21c7cbcaa0767c6693b11490b83c59302aab4e627bd2e3172104bba6742a9d58d85d9fc9ce7cc5bd47c68bb5a9d3caedf8948de0fa9550c883135");

        String m_SignPrivateKeyString = ReqInfoBean
                .decodeString("30820510301a06082a831a8c9a44010f300e0408f2a7a677d84bd5a802020800048204f002a65f13dfa158a50f44d6c199508ba765542c91fee04df3e48e6072a9379121296ae014e59748c8a15e2bef685fa895cdab8ef848a3fab445ef75e3ae191064056a80a9520cfb68c69f745f24e57ce7e7e189448fef89b8ef8c4d75ffd72c8c7b93c8c9b8da80eb6cc832c2809d4a25e28ad219ebb444a73f1961c7fbe429106fc8d765502e520c8d41212deeca722c31e2ceee1861d8e8f195dca0e903835a3ed38a844c118b0675618dd838f96be5d27bbcdc0cf491d90915c1951ff8eccde5a69ea4552989d275dc9201bc607edd0f9c9aef3660bc57c34b5c9b987c014a682441c58fe9bd04962f788d5316c6df13f569bdd7c95eb55db1b73ea6fdf7cedb56d545fcf8ca3a317478a570ff9be54c3a37d0f799e9c4c4ea883315254c2255c69edbb6e55f59a39b73900af2db9fdd4ac08d55f25f3c18817fe7bfbe2865163a70a72a25ef73b64d93e3852d9de904e38a949590a7afd715fbc955b89e0e1d5412768e5efeac1088c2c1662ad51f071b4095ee8b8572cdc9bd462c425e90a2b1d28591d15b4c404510e8ed04fef3e8d419372325789dc2154376ab3c5d5371b142e51dc8ff724136bc497c7dd76ad38eb117a44f2e1d5472215407b5ed17b3a18db61adf0045d11bd4308f702fb488a05f502a1cc1f844e169cd127071daddff4264f81f0d158121e8482c92d63174f61058f24ff70c9a39da003d87eccdef6c74c95836522ee5ba64dbc1a3c8efdbb8a29cb582e34eaaa0f1358df992c8123e2bfadf67e1304d4789d13b0db95ef3deba23d3931dbc1b1339dc2972b8deb4daa0026100dacc8a5ee57cae6dbb39e2f194b974c71809c2c59e999a6c9fed56582eff4cfa64969f05035f7577fa68b33517c16a05f028878cf3d1170470d845fa08c555ab712516e653464534011718cd87fc019f82e5cafacd6ed327323d53cd3c89cf86637914849f945b3d6b06dcb8b64a6aa1b8b31caa362da3c9bf2011cefe4d31cdb51ed723fbb691e5a1978234d2d32eb2f6295adb9a86ef0404578a26d64a7adfc3f075639a7ace61234ad4b47853730491e7580bcfe5741d78a33ea4e2cece17e9ca552975178f9547769be345657760eb4d7d7164a2c8076067774ec4220732f008aaf082835c1b94d24b2cc9a55eba126ded8ec93928d154469232bd4d307284fd33c303625b09d91d451c17b7c20d9489aa32410a89b0cbbc8845888ba3f8068dddc5fdc38d1ed01508224dee820f75b796fe5e5b9f22b9a05afc2794aa89d339e96ce8b5063a7508d8bf17974f8a26d76e6b334e2b445e7ff6a001bf1b51953d4561b51492c2e4f1e35a9e9b1cff0567f0a9d9013e91138ec163f185e07939a26d473a2b19839e40a48b320c00b8d78666aac69ac28bba20654ab9d08bb8eb5a248c359cc007b11e4ff3de09fa2337d8d8a9667b48e89f3499f674cebd556888ec22e76326d5754430442acf2b02fc10c2159b4ca37ffeb3d2d73e0e1e54fe5b3acf4e0ede578287ba4b20cd1f98def3c16ca010f36c60d99b9d90032274b4875cdcdc966ae15b5abc15e2a830c42fb062373b0ac65363656e05467abfaed2d2e81101260fbffb3bc4e218b69bc1c88149d3e44748d98bb528787f02abe9157a53379305634637965d56a238dc63c5184e24778f31db204f7ec1f7576dde62c08d468b8ed9a078a222e3abdaeb461a08297e0056c8f6556db3db0ff1c5d75ae3f5bf8cd330ec7183a46b1dd57d25cb4707c3cd535f30fb6577dca7c454dd59acd5e6802c3bec02c1");
        String m_EncPrivateKeyString = KSNet.decodeString("d315ee71f21d9d4474b63adbf017edf3bb9f50e29175951a04d6381e94b4f4c8");

        // getInstance can return null. In that case the library state is logged and nothing is
        // saved.
        RSKSWCertManager mCertmgr = null;
        mCertmgr = RSKSWCertManager.getInstance(getApplicationContext());
        if (mCertmgr == null) {
            Log.e(LOG_TAG, KSNet.decodeString(LOG_TAG) + RSKSWCertManager.getLibraryState(getApplicationContext()));
            return;
        }
        // The loading mode and saving mode are set before the save, so the save call runs under
        // these modes.
        mCertmgr.setCertLoadingMode(5);
        mCertmgr.setCertSavingMode(4);
        try {
            // Each literal's bytes go through KSHex.decode. The three arrays are passed in the
            // order certificate, signing key, encryption key, as the local names label them.
            mCertmgr.savePinBioCert(
                    KSHex.decode(mCertificateString.getBytes()), KSHex.decode(
                    m_SignPrivateKeyString.getBytes()), KSHex.decode(
                    m_EncPrivateKeyString.getBytes()));
        } catch (Exception e) {
            // A failed save is only logged here. The user gets no message, and the method returns
            // normally.
            RSKSWLog.printStackTrace(e);
        }
    }

    /**
     * Request code 0 is shared by the storage permissions in requestRequiredPermissions and by the
     * phone-state permission in onResume. A denial of either one takes the same branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // On denial, launch the configured activity; otherwise show a toast
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Only the first entry of grantResults decides the branch, even when several
                    // permissions were requested together.
                    Intent intent = new Intent(ReqInfoBean.decodeString(LOG_TAG));
                    intent.addCategory(KSNet.decodeString(LOG_TAG));
                    intent.setClassName(ReqInfoBean
                            .decodeString(LOG_TAG), KSNet
                            .decodeString(LOG_TAG));
                    intent.putExtra(ReqInfoBean
                            .decodeString(LOG_TAG), KSNet
                            .decodeString(LOG_TAG));
                    // The activity is started for a result. This request code identifies this
                    // launch when that result comes back.
                    startActivityForResult(intent, 195543262);
                } else {
                    Toast.makeText(MainActivity.this,
                            ReqInfoBean.decodeString(LOG_TAG),
                            Toast.LENGTH_SHORT).show();
                }
                // Code 0 is fully handled here, so the superclass is not called for it.
                return;
        }
        // Any other request code falls through to the default Activity handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it asks for
     * all missing ones in one request and returns false, and the answer arrives later in
     * onRequestPermissionsResult. Example: write granted, read not granted, so the list holds only
     * the read permission and a one-item request is sent.
     */
    boolean requestRequiredPermissions() {
        List<String> msg = new ArrayList<String>();

        List<String> permissionRequest = new ArrayList<String>();

        // checkPermission adds the permission to permissionRequest whenever it is not granted,
        // whatever its return value.
        if (!checkPermission(permissionRequest, KSNet
                .decodeString("android.permission.WRITE_EXTERNAL_STORAGE")))
            msg.add(ReqInfoBean.decodeString(LOG_TAG));

        if (!checkPermission(permissionRequest, KSNet
                .decodeString("android.permission.READ_EXTERNAL_STORAGE")))
            msg.add(ReqInfoBean.decodeString(LOG_TAG));

        // The list is in order write then read, so that is the order the permissions appear in the
        // request.
        if (permissionRequest.size() > 0) {
            String[] requestArray = new String[permissionRequest.size()];
            String[] permission = permissionRequest.toArray(requestArray);
            // The request is asynchronous. The false return means "not ready yet", not "refused".
            requestPermissions(permission, 0);
            return false;
        } else
            return true;
    }

    /**
     * Returns true when the permission is granted. It also returns true when the permission is not
     * granted but the system advises showing a rationale. It returns false only when the
     * permission is missing and no rationale is advised.
     */
    private boolean checkPermission(List<String> permissionRequest,
                                    String permission) {

        // Each missing permission is appended, so the caller's list collects every permission that
        // still has to be requested.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionRequest.add(permission);

            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates a new dialog on every call and overwrites the field. It runs on the UI thread from
     * onCreate, before the init thread starts.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setTitle(ReqInfoBean
                .decodeString(LOG_TAG));
        progressDialog.setMessage(KSNet.decodeString(LOG_TAG));
        // With cancel turned off, the back key cannot close the dialog; only code can remove it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Builds a new RSKSWCmp with an empty string and two zero arguments on each call.
     */
    void testPinBio() {
        RSKSWCmp mCmp = new RSKSWCmp(getApplicationContext(), "", 0, 0);

        // The password mode is set before the test runs, so testPinbio works under that mode.
        mCmp.setCertPwdModeBioPin(null);
        mCmp.testPinbio(KSNet.decodeString("123456"));
    }

    /**
     * Reads the sample encrypted file from the storage root and writes the decrypted output beside
     * it. The literal given as the input here matches the output literal in testFileEnc.
     */
    public void testFileDec() {
        try {
            RSKSWFileManager rsksw = RSKSWFileManager.getInstance(this);
            if (rsksw == null) {
                Log.e(LOG_TAG, KSNet.decodeString(LOG_TAG) + RSKSWFileManager.getLibraryState(this));
                return;
            }
            // decrypt reports failure through a negative return value and can also throw
            // RSKSWException. Both cases are handled below.
            int ret = rsksw.decrypt(storageDirectory
                    + KSNet.decodeString("/rsksw_sample.enc"), storageDirectory
                    + ReqInfoBean.decodeString("/rsksw_sample.dec.txt"));

            // A negative result is logged with its code, and no output is used.
            if (ret < 0) {
                Log.e(LOG_TAG, KSNet
                        .decodeString(LOG_TAG) + ret);
                return;
            }
        } catch (RSKSWException rsksw) {
            Log.e(LOG_TAG, ReqInfoBean
                    .decodeString(LOG_TAG) + rsksw.errorCode);
            rsksw.printStackTrace();
        }
    }

    /**
     * Mirrors testFileDec in the other direction. It reads the plain sample text file and writes
     * the encrypted file that testFileDec later reads.
     */
    public void testFileEnc() {
        try {
            RSKSWFileManager rsksw = RSKSWFileManager.getInstance(this);
            if (rsksw == null) {
                Log.e(LOG_TAG, KSNet.decodeString(LOG_TAG) + RSKSWFileManager.getLibraryState(this));
                return;
            }
            // The same null and negative-result handling as in decryption follows. Only
            // RSKSWException is caught.
            int ret = rsksw.encrypt(storageDirectory
                    + KSNet.decodeString("/rsksw_sample.txt"), storageDirectory
                    + ReqInfoBean.decodeString("/rsksw_sample.enc"));

            if (ret < 0) {
                Log.e(LOG_TAG, KSNet
                        .decodeString(LOG_TAG) + ret);
                return;
            }
        } catch (RSKSWException rsksw) {
            Log.e(LOG_TAG, ReqInfoBean
                    .decodeString(LOG_TAG) + rsksw.errorCode);
            rsksw.printStackTrace();
        }
    }

    /**
     * The activity resumes again after a permission dialog closes, so this check repeats until
     * phone-state access is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // checkSelfPermission and runtime requests exist only from API 23 on. On older versions
        // the block is skipped and logging is turned on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(KSNet.decodeString("android.permission.READ_PHONE_STATE")) != PackageManager.PERMISSION_GRANTED) {
            String[] Permission = {ReqInfoBean
                    .decodeString("android.permission.READ_PHONE_STATE")};
            requestPermissions(Permission, 0);
            // Returning early skips RSKSWLog.setFLAG. Library logging is enabled only once the
            // permission is held, or on versions older than API 23.
            return;
        }
        // Runs on every resume that reaches this point, not just the first one.
        RSKSWLog.setFLAG(true);
    }

    /**
     * setContentView must come before the findViewById calls, or they would return null and the
     * casts and listener setup would fail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initialization);

        String sVersion;

        // The version text joins the library version and the native library version, with a
        // separator between them.
        sVersion = RSKSWUtils.getVersion() + KSNet.decodeString(LOG_TAG)
                + new RSKSWUtils().getSOVersion();

        RSKSWLibrary library = RSKSWLibrary.getInstance(this);
        // getInstance may return null. The license suffix is then left off, and the version text
        // is shown without it.
        if (library != null && library.isTempLicense())
            sVersion += ReqInfoBean.decodeString(LOG_TAG);
        versionText = (TextView) findViewById(R.id.textVersion);
        versionText.setText(sVersion);

        certSaveButton = (Button) findViewById(R.id.CertificateSave_button);
        pinBioTestButton = (Button) findViewById(R.id.BioPinTest_button);
        encryptButton = (Button) findViewById(R.id.Encrypt_button);
        fileDecryptButton = (Button) findViewById(R.id.Decrypt_Button);
        permissionButton = (Button) findViewById(R.id.Permission_button);
        pinBioButton = (Button) findViewById(R.id.PinBio_button);

        // Each listener gets this activity, which lets it reach the helper methods and fields
        // above.
        certSaveButton.setOnClickListener(new SaveCertListener(this));
        pinBioTestButton.setOnClickListener(new PinBioTestListener(this));
        encryptButton.setOnClickListener(new FileEncryptListener(this));
        fileDecryptButton.setOnClickListener(new FileDecryptListener(this));
        permissionButton.setOnClickListener(new PermissionListener(this));
        pinBioButton.setOnClickListener(new LogListener(this));

        // The dialog is shown before the thread starts, so it is already visible while InitTask
        // runs.
        showProgressDialog();
        // InitTask runs off the UI thread, so onCreate returns at once without waiting for it to
        // finish.
        Thread thread = new Thread(new InitTask(this));
        thread.start();
    }
}
