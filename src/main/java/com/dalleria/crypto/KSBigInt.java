package com.dalleria.crypto;

/**
 * Big integers are arrays of 32-bit words, least significant first, each read as unsigned. add,
 * sub, div, montInit and the Karatsuba routines overwrite the shared scratch buffers, so a result
 * must be copied out before the next such call on the same instance.
 */
public final class KSBigInt {

    // Constants
    public static final int BIGINT_MAX_SIZE = 65;
    static final long UNSIGNED_INT_MASK = 0xffffffffL;
    public static final int RSA_INT_SIZE = 65;
    static final int INT_BITS = 32;
    static final int SIGN_BIT = 0x80000000;
    static final int WINDOW_TABLE_SIZE = 64;
    static final int ALL_BITS_MASK = 0xffffffff;
    static final int LOW_16_BITS_MASK = 0xffff;

    // Working buffers for the results of sub, add, products and division remainders
    int[] subtractBuffer = new int[2 * BIGINT_MAX_SIZE + 1];
    /**
     * 2 * 65 + 1 = 131 words, enough for a full double-length product plus a carry word.
     */
    int[] addBuffer = new int[2 * BIGINT_MAX_SIZE + 1];
    int[] productBuffer = new int[2 * BIGINT_MAX_SIZE + 1];
    /**
     * div leaves its remainder here. After montInit this holds R^2 mod M, which modExp and
     * modExpWindowMont read.
     */
    int[] remainderBuffer = new int[BIGINT_MAX_SIZE + 1];

    /**
     * Adds two arrays of integers as two bignums. The sum is stored in addBuffer.
     *
     * 将整数的两个数组添加为两个Bignums。
     *
     * @param x    first bignum 第一个大整数
     * @param xLen length of first bignum 第一个大数的长度
     * @param y    second bignum 第二个大整数
     * @param yLen length of second bignum 第二个大数的长度
     * @return length of result 结果的长度
     */
    public int add(int[] x, int xLen, int[] y, int yLen) {
        // a is the shorter operand. The sum has up to max(xLen, yLen) + 1 words. Example:
        // [0xFFFFFFFF] + [1] = [0, 1], which returns 2.
        int[] a;
        int[] b;
        int aStop, bStop, cStop;
        long m;
        int i;

        if (xLen >= yLen) {
            aStop = yLen;
            cStop = xLen + 1;
            a = y;
            b = x;
        } else {
            aStop = xLen;
            cStop = yLen + 1;
            a = x;
            b = y;
        }
        i = 0;
        m = 0L;

        // Add the words present in both numbers
        for (; i < aStop; i++) {
            m += (long) a[i] & UNSIGNED_INT_MASK;
            m += (long) b[i] & UNSIGNED_INT_MASK;
            addBuffer[i] = (int) (m & UNSIGNED_INT_MASK);
            m >>>= 32;
        }
        for (; i < cStop - 1; i++) {
            m += (long) b[i] & UNSIGNED_INT_MASK;
            addBuffer[i] = (int) (m & UNSIGNED_INT_MASK);
            m >>>= 32;
        }
        if (m != 0L)
            addBuffer[i] = (int) m;
        else
            addBuffer[i] = 0;

        // At least one word is kept, so a zero sum has length 1.
        while ((addBuffer[cStop - 1] == 0) && (cStop > 1))
            cStop--;
        return cStop;
    }

    /**
     * @brief Subtract two big integers
     *
     * This function subtracts b from a, stores the difference in subtractBuffer
     * and returns the length of the resulting big integer. If a is less than b,
     * the function returns -1.
     *
     * 从a中减去b，结果存入subtractBuffer，并返回结果大数的长度。如果a小于b，则返回-1。
     *
     * @param a    First big integer
     * @param aLen Length of first big integer
     * @param b    Second big integer
     * @param bLen Length of second big integer
     * @return Length of resulting big integer
     */
    public int sub(int[] a, int aLen, int[] b, int bLen) {
        // When a < b it returns -1 and leaves subtractBuffer untouched. Otherwise it adds ~b + 1
        // word by word.
        long m;
        int i;
        int cstp;

        if ((i = compare(a, aLen, b, bLen)) == 1) {
            i = 0;
            m = 1L;
            for (; i < bLen; i++) {
                // Two's complement: invert and add 1
                m += (long) a[i] & UNSIGNED_INT_MASK;
                m += (long) (~b[i]) & UNSIGNED_INT_MASK;
                subtractBuffer[i] = (int) (m & UNSIGNED_INT_MASK);
                // 是差值获取低32位，进位获取高一位
                m >>>= 32;
            }
            // m is 1 when no borrow is pending. A borrow lowers the word by one and passes on only
            // while that word is 0.
            for (; i < aLen; i++) {
                subtractBuffer[i] = (m != 0L) ? (a[i]) : (a[i] - 1);
                m = (m != 0L) || (a[i] != 0) ? 1L : 0L;
            }
            subtractBuffer[i] = 0;
            cstp = aLen;
        } else if (i == 0) {
            // Equal operands give zero with length 1.
            cstp = 1;
            subtractBuffer[0] = 0;
        } else {
            return -1;
        }

        // Remove zero from high digit.
        while (subtractBuffer[cstp - 1] == 0 && cstp > 1) {
            cstp--;
        }
        return cstp;
    }

    /**
     * @brief Multiply two big integers
     *
     * This function multiplies two big integers and returns the resulting big
     * integer.
     *
     * 将两个大数相乘并返回结果大数。
     *
     * @param a    First big integer
     * @param aLen Length of first big integer
     * @param b    Second big integer
     * @param bLen Length of second big integer
     * @return Pointer to the first element of the resulting big integer
     */
    public int[] mult(int[] a, int aLen, int[] b, int bLen) {
        // Schoolbook product into a new, untrimmed array of aLen + bLen words. Each step fits in
        // an unsigned long: (2^32 - 1)^2 + 2 * (2^32 - 1) = 2^64 - 1.
        int c[];
        int i, j;
        long x, y, m;

        c = new int[aLen + bLen];
        for (i = 0; i < aLen; i++) {
            m = 0L;
            for (j = 0; j < bLen; j++) {
                x = ((long) b[j] & UNSIGNED_INT_MASK) * ((long) a[i] & UNSIGNED_INT_MASK);
                m = x + m + ((long) c[i + j] & UNSIGNED_INT_MASK);
                c[i + j] = (int) (m & UNSIGNED_INT_MASK);
                m >>>= 32;
            }
            c[i + bLen] = (int) (m & UNSIGNED_INT_MASK);
        }
        return c;
    }

    /**
     * Get the length of bytes.
     */
    public static int getByteLength(int[] a, int aLen) {
        // Returns the byte count of the trimmed value, taken from its top word. Example: words [x,
        // 0x00012345, 0] give 7. A zero value counts as 1 byte. aLen must be at least 1.
        while (aLen > 1 && a[aLen - 1] == 0)
            aLen--;
        if ((a[aLen - 1] & 0xff000000) != 0) {
            aLen <<= 2;
        } else if ((a[aLen - 1] & 0x00ff0000) != 0) {
            aLen <<= 2;
            aLen--;
        } else if ((a[aLen - 1] & 0x0000ff00) != 0) {
            aLen <<= 2;
            aLen -= 2;
        } else {
            aLen <<= 2;
            aLen -= 3;
        }
        return aLen;
    }

    /**
     * 比较两个大整数
     * 
     * @param a    大整数
     * @param aLen 大整数的长度
     * @param b    大整数
     * @param bLen 大整数的长度
     * @return 1 if a is greater than b, -1 if a is less than b, 0 if equal
     */
    public int compare(int[] a, int aLen, int[] b, int bLen) {
        // Lengths decide first, so both operands must have no zero top words for the result to
        // reflect their values. At equal lengths the words are compared unsigned, from the top.
        if (aLen > bLen)
            return 1;
        else if (aLen < bLen)
            return -1;

        for (int x = aLen - 1; x >= 0; --x) {
            if ((a[x] & UNSIGNED_INT_MASK) > ((b[x]) & UNSIGNED_INT_MASK))
                return 1;
            else if ((a[x] & UNSIGNED_INT_MASK) < ((b[x]) & UNSIGNED_INT_MASK))
                return -1;
        }
        return 0;
    }

    /**
     * @brief Divide two big integers
     *
     * This function divides two given big integers and returns the quotient.
     * The dividend array is modified; the remainder is left in remainderBuffer.
     *
     * 此函数将两个给定的大数相除，并返回商。
     *
     * @param a    Pointer to the dividend, big integer
     * @param aLen length of dividend
     * @param b    Pointer to the divisor, big integer
     * @param bLen Length of the divisor
     * @return Pointer to the quotient, big integer
     */
    public int[] div(int[] a, int aLen, int[] b, int bLen) {
        // Schoolbook long division on normalized operands. Preconditions: b has a nonzero word
        // within bLen and at least two significant words. a must have room for one word past aLen,
        // because the normalizing shift writes a[aLen]. a is overwritten and ends up holding the
        // shifted remainder.
        int[] newb = new int[BIGINT_MAX_SIZE + 1];
        int[] newNum = new int[2 * BIGINT_MAX_SIZE + 1];
        int[] q = new int[aLen << 2];
        int shift;
        int j, k;
        int atop, btop;
        int tmp;
        int[] remainder = new int[3];
        long num;
        atop = aLen;
        btop = bLen;
        System.arraycopy(b, 0, newb, 0, btop);
        while (newb[btop - 1] == 0) {
            btop--;
        }
        shift = 0;
        // Shift until the divisor's top bit is set. With a normalized divisor, the two-word
        // estimate of each quotient word is too large by at most two, and the loop below corrects
        // it.
        while ((newb[btop - 1] & SIGN_BIT) == 0) {
            // Shift the divisor left by one bit
            for (k = btop - 1; k >= 0; k--) {
                if ((newb[k] & SIGN_BIT) != 0) {
                    // newb[k + 1] has already been shifted in this downward loop, so its low bit
                    // is zero and XOR acts as OR to carry the bit in.
                    newb[k + 1] ^= 1;
                }
                newb[k] <<= 1;
            }
            shift++;
        }
        // This is guarded because 32 - shift would be 32 when shift is 0. Java masks shift counts
        // to five bits, so >>> 32 would leave the word unchanged instead of giving zero.
        if (shift > 0) {
            // Shift the dividend left by the same amount
            a[aLen] = 0;
            for (k = atop - 1; k >= 0; k--) {
                a[k + 1] ^= a[k] >>> (32 - shift);
                a[k] <<= shift;
            }
            atop++;
        }
        while (a[atop - 1] == 0) {
            atop--;
        }

        // Only if the dividend is not shorter than the divisor
        if (atop >= btop) {
            for (k = 0; k < btop; k++) {
                newNum[k + atop - btop] = newb[k];
            }
        }
        int[] numTop = new int[3];
        for (j = atop - 1; j >= btop;) {
            // When the top words are equal, the true quotient word would not fit in 32 bits, so it
            // is capped at 0xFFFFFFFF.
            if ((a[j]) == newb[btop - 1]) {
                q[j - btop] = ALL_BITS_MASK;
            } else {
                // div64 shifts its q argument out completely over its 32 steps, so the value
                // passed in does not affect the result.
                q[j - btop] = div64(q[j - btop], a[j], a[j - 1], newb[btop - 1]);
            }

            long x1, x2;
            x1 = (long) (q[j - btop] & UNSIGNED_INT_MASK);
            x2 = (long) (newb[btop - 2] & UNSIGNED_INT_MASK);
            num = x1 * x2;
            remainder[0] = (int) (num & UNSIGNED_INT_MASK);
            num = (long) (num >>> 32);
            x1 = (((long) q[j - btop]) & UNSIGNED_INT_MASK);
            x2 = (((long) newb[btop - 1]) & UNSIGNED_INT_MASK);
            num += x1 * x2;
            remainder[1] = (int) (num & UNSIGNED_INT_MASK);
            remainder[2] = (int) (num >>> 32);
            System.arraycopy(a, j - 2, numTop, 0, 3);

            // Lower the estimate while q times the top two divisor words exceeds the top three
            // dividend words.
            while (compare(remainder, 3, numTop, 3) > 0) {
                q[j - btop]--;
                x1 = (((long) q[j - btop]) & UNSIGNED_INT_MASK);
                x2 = (((long) newb[btop - 2]) & UNSIGNED_INT_MASK);
                num = x1 * x2;
                remainder[0] = (int) (num & UNSIGNED_INT_MASK);
                num = (long) (num >>> 32);
                x1 = (((long) q[j - btop]) & UNSIGNED_INT_MASK);
                x2 = (((long) newb[btop - 1]) & UNSIGNED_INT_MASK);
                num += x1 * x2;
                remainder[1] = (int) (num & UNSIGNED_INT_MASK);
                remainder[2] = (int) (num >>> 32);
            }

            newNum[j - btop] = 0;
            for (k = 0; k < btop; k++) {
                x1 = (((long) q[j - btop]) & UNSIGNED_INT_MASK);
                x2 = (((long) newb[k]) & UNSIGNED_INT_MASK);
                num = x1 * x2;
                tmp = newNum[k + j - btop];
                num += (((long) tmp) & UNSIGNED_INT_MASK);
                newNum[k + j - btop] = (int) (num & UNSIGNED_INT_MASK);
                num >>>= 32;
                newNum[k + j - btop + 1] = (int) num;
            }
            // Computes a + ~newNum + 1 over words 0..j. A final carry of zero means q times the
            // divisor exceeded the partial remainder.
            num = 1L;
            for (k = 0; k <= j; k++) {
                num += (((long) a[k]) & UNSIGNED_INT_MASK);
                num += (((long) (~newNum[k])) & UNSIGNED_INT_MASK);
                a[k] = (int) (num & UNSIGNED_INT_MASK);
                num >>>= 32;
            }
            // On a borrow, add the divisor back once and lower the quotient word by one.
            if (num == 0L) {
                for (k = 0; k < btop; k++) {
                    newNum[k + j - btop] = newb[k];
                }
                num = 0L;
                for (k = 0; k <= j; k++) {
                    num += (((long) newNum[k]) & UNSIGNED_INT_MASK);
                    num += (((long) a[k]) & UNSIGNED_INT_MASK);
                    a[k] = (int) (num & UNSIGNED_INT_MASK);
                    num >>>= 32;
                }
                q[j - btop] = q[j - btop] - 1;
            }
            j--;
        }

        System.arraycopy(a, 0, remainderBuffer, 0, btop);
        // Undo the normalizing shift so remainderBuffer holds a mod b in btop words. The same
        // shift-count guard applies as above.
        if (shift != 0) {
            remainderBuffer[0] = remainderBuffer[0] >>> shift;
            for (int i = 1; i < btop; i++) {
                remainderBuffer[i - 1] ^= remainderBuffer[i] << (32 - shift);
                remainderBuffer[i] = remainderBuffer[i] >>> shift;
            }
        }
        return q;
    }

    // Divides the 64-bit value r1:r0 by d, shifting the quotient bits into q.
    public int div64(int q, int r1, int r0, int d) {
        // Restoring binary division of the 64-bit value r1:r0 by d, one dividend bit per step.
        // carry records a bit shifted out of the top of r, which means r is at least d. The
        // quotient fits in 32 bits only when r1 < d.
        int r, e, i, carry;
        r = r1;
        carry = (int) (r1 & SIGN_BIT);
        for (i = 1; i <= 32; ++i) {
            e = (r0 >>> (32 - i)) & 0x00000001;
            r = (r << 1) ^ e; // left shift r and append bit in e
            q = q << 1;
            if (carry != 0) {
                q = q ^ 0x00000001;
                r = r - d;
                carry = 0;
            }
            if ((r & SIGN_BIT) != 0) {
                if ((r & UNSIGNED_INT_MASK) >= (d & UNSIGNED_INT_MASK)) {
                    q = q ^ 0x00000001;
                    r = r - d;
                } else {
                    carry = 1;
                }
            }
        }

        return q;
    }

    /**
     * @brief Square a big integer
     *
     * This function squares a given big integer and returns the resulting square.
     *
     * 此函数对给定的大数求平方，并返回结果的平方。
     *
     * @param a Pointer to the big integer to be squared
     * @return Pointer to the resulting square
     */
    public int[] sqr(int[] a, int aLen) {
        // Cross products a[i] * a[j] for j < i are summed first, then doubled by a one-bit left
        // shift. The squares a[i]^2 are added last on the diagonal. The result has 2 * aLen words.
        int i, j;
        int k;
        int size;
        int[] ret;
        long n, m, c;
        size = aLen << 1;
        ret = new int[size];
        for (k = 0; k < size; k++)
            ret[k] = 0;
        for (i = 1; i < aLen; i++) {
            m = 0L;
            for (j = 0; j < i; j++) {
                n = ((long) (a[j])) & UNSIGNED_INT_MASK;
                n *= ((long) (a[i])) & UNSIGNED_INT_MASK;
                m = n + m + ((long) ret[i + j] & UNSIGNED_INT_MASK);
                ret[i + j] = (int) (m & UNSIGNED_INT_MASK);
                m >>>= 32;
            }
            ret[i << 1] = (int) m;
        }
        for (k = (aLen << 1) - 2; k > 0; k--) {
            if ((ret[k] & SIGN_BIT) != 0) {
                // ret[k + 1] was already shifted earlier in this downward loop, or is the
                // still-zero top word, so XOR sets its low bit.
                ret[k + 1] ^= 1;
            }
            ret[k] <<= 1;
        }
        j = 0;
        c = 0L;
        for (i = 0; i < aLen; i++) {
            // Diagonal elements
            n = (long) (a[j] & UNSIGNED_INT_MASK) * (long) (a[j] & UNSIGNED_INT_MASK);
            n += (long) (ret[j << 1] & UNSIGNED_INT_MASK);
            n += c;
            ret[j << 1] = (int) (n & UNSIGNED_INT_MASK);
            n >>>= 32;
            n += (long) (ret[(j << 1) + 1] & UNSIGNED_INT_MASK);
            ret[(j << 1) + 1] = (int) (n & UNSIGNED_INT_MASK);
            n >>= 32;
            j++;
            c = n;
        }
        return ret;
    }

    /**
     * @brief Compute modular exponentiation
     *
     * This function computes modular exponentiation of the given input values. It
     * performs the calculation base^exp mod modulus. The base, exponent, modulus,
     * and result are all represented as arrays of integers, where each element
     * represents a 32-bit unsigned integer.
     *
     * 此函数计算给定输入值的模幂运算。它执行 base^exp mod 模数的计算。
     * base、exp、模数和结果都表示为整数数组，其中每个元素表示一个 32 位无符号整数。
     *
     * @param base     Pointer to the base integer
     * @param baseLen  Length of the base integer
     * @param exp      Pointer to the exponent integer
     * @param expLen   Length of the exponent integer
     * @param modulus  Pointer to the modulus integer
     * @param modLen   Length of the modulus integer
     * @return Pointer to the result of modular exponentiation
     */
    public int[] modExp(int[] base, int baseLen, int[] exp, int expLen, int[] modulus, int modLen) {
        // Left-to-right binary exponentiation in Montgomery form. It must follow montInit, because
        // the conversion reads R^2 mod M from remainderBuffer. base needs at least modLen words,
        // and exp needs a nonzero word.
        int[] r;
        int M0inv;
        int[] m2E = new int[BIGINT_MAX_SIZE + 1];
        int[] x;
        int expTop;
        int shiftNum;

        M0inv = montInit(modulus, modLen);
        // Convert integer base into Montgomery domain residue
        multKaratsuba(base, this.remainderBuffer, modLen);
        // base * (R^2 mod M) / R = base * R mod M. This value is also the multiplier r for every
        // set bit.
        r = montReduction(productBuffer, modulus, M0inv, modLen);
        // Starting from base accounts for the top set bit of exp, so the bit loop starts one below
        // it.
        System.arraycopy(r, 0, m2E, 0, modLen);
        expTop = expLen;
        // Strip zero words at the top of the exponent
        while (exp[expTop - 1] == 0)
            expTop--;
        // Index of the highest bit in exp(bit with value 1)
        shiftNum = 31;
        while ((exp[expTop - 1] & (1L << shiftNum)) == 0)
            shiftNum--;
        for (int i = expTop - 1; i >= 0; i--) {
            for (int j = shiftNum - 1; j >= 0; j--) {
                sqrKaratsuba(m2E, modLen);
                m2E = montReduction(this.productBuffer, modulus, M0inv, modLen);
                if ((exp[i] & (1L << j)) != 0) {
                    multKaratsuba(r, m2E, modLen);
                    m2E = montReduction(this.productBuffer, modulus, M0inv, modLen);
                }
            }
            // Later words are scanned from bit 31, since the loop starts at 32 - 1.
            shiftNum = 32;
        }
        // montReduction copies up to 2 * modLen words, so leftover product words are cleared
        // first. Reducing m2E alone then multiplies it by 1/R.
        for (int k = 0; k < 2 * BIGINT_MAX_SIZE + 1; k++)
            productBuffer[k] = 0;

        System.arraycopy(m2E, 0, this.productBuffer, 0, modLen);
        x = montReduction(productBuffer, modulus, M0inv, modLen);
        return x;
    }

    /**
     * Squares a (aLen words) into productBuffer using the Karatsuba method.
     *
     * @return length of the square
     */
    public int sqrKaratsuba(int[] a, int aLen) {
        // aLen must be even. For halves lo and hi, the middle term lo^2 + hi^2 - (lo - hi)^2
        // equals 2 * lo * hi and is added at word offset n2.
        int i, n2;
        int m = 0;
        int[] sq;
        int[] t = new int[BIGINT_MAX_SIZE / 2 + 1];
        int[] z = new int[BIGINT_MAX_SIZE * 2 + 1];
        n2 = aLen >>> 1;

        for (i = 0; i < 2 * BIGINT_MAX_SIZE + 1; i++)
            z[i] = 0;

        for (i = 0; i < 2 * aLen; i++)
            this.productBuffer[i] = 0;

        sq = sqr(a, n2);
        System.arraycopy(sq, 0, this.productBuffer, 0, 2 * n2);

        int[] t2 = new int[n2];
        System.arraycopy(a, n2, t2, 0, n2);
        sq = sqr(t2, n2);
        System.arraycopy(sq, 0, this.productBuffer, aLen, 2 * n2);

        // Only |lo - hi| is needed, because it is squared.
        if (compare(a, n2, t2, n2) >= 0) {
            m = sub(a, n2, t2, n2);
            System.arraycopy(subtractBuffer, 0, t, 0, m);
        } else {
            m = sub(t2, n2, a, n2);
            System.arraycopy(subtractBuffer, 0, t, 0, m);
        }

        int[] t3 = new int[aLen + n2];
        System.arraycopy(this.productBuffer, aLen, t3, 0, aLen);
        // z = lo^2 + hi^2: the low aLen words of productBuffer hold lo^2, and t3 holds hi^2.
        m = add(this.productBuffer, aLen, t3, aLen);
        System.arraycopy(addBuffer, 0, z, 0, m);

        System.arraycopy(this.productBuffer, n2, t3, 0, aLen + n2);
        m = add(t3, aLen + n2, z, m);
        System.arraycopy(addBuffer, 0, this.productBuffer, n2, m);

        sq = sqr(t, n2);
        System.arraycopy(sq, 0, z, 0, 2 * n2);

        System.arraycopy(this.productBuffer, n2, t3, 0, aLen + n2);
        m = sub(t3, aLen + n2, z, 2 * n2);
        System.arraycopy(subtractBuffer, 0, this.productBuffer, n2, m);

        return 2 * aLen;
    }

    public int[] increments(int[] x) {
        // Adds one in place. Only when every word was 0xFFFFFFFF is a new array one word longer
        // returned, so callers use the returned array. Example: [0xFFFFFFFF] becomes [0, 1].
        int carry = 1;
        int n = 0;
        for (; carry == 1 && n < x.length; n++) {
            x[n]++;
            if (x[n] != 0)
                carry = 0;
        }
        if (carry > 0) {
            if (n >= x.length) {
                int[] b = new int[x.length + 1];
                System.arraycopy(x, 0, b, 0, x.length);
                x = b;
            }
            x[n] = 1;
        }
        return x;
    }

    public int[] sqr(int[] a) {
        return sqr(a, a.length);
    }

    public int montInit(int[] modulus, int modLen) {
        // Returns -1/modulus[0] mod 2^32 and leaves R^2 mod M in remainderBuffer, where R = 2^(32
        // * modLen). It also overwrites productBuffer with the quotient. modulus[0] must be odd,
        // or no inverse exists. Example: for modulus[0] = 3 the inverse is 0xAAAAAAAB, since 3 *
        // 0xAAAAAAAB = 0x200000001, and the return value is 0x55555555, since 3 * 0x55555555 =
        // 0xFFFFFFFF.
        int i;
        long tmp;
        long b;
        long M0;
        int[] rr;
        int[] k2;
        b = 2;
        M0 = 1;
        rr = new int[2 * BIGINT_MAX_SIZE + 1];

        // This is ugly code to compute -1/M[0] mod 2^32.
        for (i = 2; i <= 32; i++) {
            // b = 2^(i-1); keep the low i bits.
            tmp = ((modulus[0] * M0)) & UNSIGNED_INT_MASK;

            // If bit i-1 of modulus[0] * M0 is set, adding 2^(i-1) to M0 flips that bit because
            // modulus[0] is odd. So the product is 1 mod 2^i after each step.
            tmp = tmp & (ALL_BITS_MASK >>> (32 - i));
            // Result must be less than 2^(i-1) or 2^(i-1) added to M0.
            if (tmp >= (b & UNSIGNED_INT_MASK))
                M0 += b;
            b <<= 1;
        }

        // rr is 2^(64 * modLen); div leaves rr mod M in remainderBuffer.
        for (i = 0; i < 2 * modLen; i++)
            rr[i] = 0;
        rr[2 * modLen] = 1;
        k2 = div(rr, 2 * modLen + 1, modulus, modLen);

        System.arraycopy(k2, 0, this.productBuffer, 0,
                (k2.length < this.productBuffer.length ? k2.length : this.productBuffer.length));
        return (-(int) (M0));
    }

    /**
     * Multiplies a and b (n words each) into productBuffer using the Karatsuba method.
     *
     * @return length of the product
     */
    public int multKaratsuba(int[] a, int[] b, int n) {
        // n must be even, because both factors are split into halves of n2 words. The middle term
        // a0 * b1 + a1 * b0 is formed as a0 * b0 + a1 * b1 - (a0 - a1)(b0 - b1).
        int i, n2;
        int x = 0;
        int y = 0;
        int neg;
        int xLen, zlen;
        int[] c1;
        int[] t = new int[BIGINT_MAX_SIZE / 2 + 1];
        int[] t2 = new int[BIGINT_MAX_SIZE / 2 + 1];
        int[] z = new int[BIGINT_MAX_SIZE * 2 + 1];

        n2 = n >>> 1;
        for (i = 0; i < 2 * BIGINT_MAX_SIZE + 1; i++)
            this.productBuffer[i] = 0;
        System.arraycopy(a, n2, t, 0, n2);
        System.arraycopy(b, n2, t2, 0, n2);
        // The high-half product is taken before t and t2 are overwritten with the differences
        // below.
        c1 = mult(t, n2, t2, n2);
        System.arraycopy(c1, 0, this.productBuffer, n, 2 * n2);
        c1 = mult(a, n2, b, n2);
        System.arraycopy(c1, 0, this.productBuffer, 0, 2 * n2);
        // |low - high| of both factors; neg is set when their product is negative
        if (compare(a, n2, t, n2) >= 0) {
            x = sub(a, n2, t, n2);
            System.arraycopy(subtractBuffer, 0, t, 0, x);
            neg = 0;
        } else {
            x = sub(t, n2, a, n2);
            System.arraycopy(subtractBuffer, 0, t, 0, x);
            neg = 1;
        }

        if (compare(b, n2, t2, n2) >= 0) {
            y = sub(b, n2, t2, n2);
            System.arraycopy(subtractBuffer, 0, t2, 0, y);
        } else {
            y = sub(t2, n2, b, n2);
            System.arraycopy(subtractBuffer, 0, t2, 0, y);
            neg ^= 1;
        }

        xLen = n;
        zlen = xLen * 2;

        int[] c3 = new int[xLen];
        int[] c2 = new int[zlen];
        System.arraycopy(this.productBuffer, 0, c2, 0, xLen);
        System.arraycopy(this.productBuffer, xLen, c3, 0, xLen);
        i = add(c3, xLen, c2, xLen);
        System.arraycopy(addBuffer, 0, z, 0, i);

        System.arraycopy(this.productBuffer, n2, c2, 0, xLen + n2);
        i = add(c2, xLen + n2, z, i);
        System.arraycopy(addBuffer, 0, this.productBuffer, n2, i);
        c1 = mult(t, x, t2, y);
        System.arraycopy(this.productBuffer, n2, c2, 0, xLen + n2);
        // When the difference product is negative, it is added rather than subtracted.
        if (neg != 0) {
            i = add(c2, xLen + n2, c1, x + y);
            System.arraycopy(addBuffer, 0, this.productBuffer, n2, i);
        } else {
            i = sub(c2, xLen + n2, c1, x + y);
            System.arraycopy(subtractBuffer, 0, this.productBuffer, n2, i);
        }
        return zlen;
    }

    /**
     * Montgomery domain reduction.
     * This routine reduces xx to xx / R mod M using the Montgomery method,
     * where R = 2^(32 * modLen).
     * M0inv is -1/M[0], i.e., M * M0inv is -1 mod 2^32.
     *            
     * @param xx      The value to reduce, up to 2 * modLen words.
     * @param modulus The modulus to use. M is modLen long.
     * @param M0inv   -1/M[0] mod 2^32
     * @param modLen  Length of the modulus
     * @return x - The modular reduction
     */
    public int[] montReduction(int[] xx, int[] modulus, int M0inv, int modLen) {
        // Each round picks m so that x[i] + m * M[0] is 0 mod 2^32, which clears word i. After
        // modLen rounds the low modLen words are zero, and dropping them divides by R. xx must be
        // below M * R for one final subtraction to be enough.
        int i, j;
        // k is the word count of the value to reduce.
        int k = 2 * modLen;
        // The extra word holds the carry out of the top after adding m * M.
        int[] x = new int[k + 1];
        // tmp is upper part of x.
        int[] tmp;
        long m, t, M0;
        int[] z1;

        System.arraycopy(xx, 0, x, 0, (xx.length < k ? xx.length : k));
        M0 = M0inv;
        for (i = 0; i < modLen; i++) {
            t = 0L;
            // m = x[i] * M0inv mod 2^32
            m = ((((long) x[i])) * M0) & UNSIGNED_INT_MASK;

            // Add m * M; t is the carry.
            for (j = 0; j < modLen; j++) {
                t = (((long) modulus[j]) & UNSIGNED_INT_MASK) * ((long) (m) & UNSIGNED_INT_MASK)
                        + (((long) x[i + j]) & UNSIGNED_INT_MASK) + t;
                x[i + j] = (int) (t & UNSIGNED_INT_MASK);
                t >>>= 32;
            }

            while (t != 0L) {
                t += (((long) x[i + j]) & UNSIGNED_INT_MASK);
                x[i + j] = (int) (t & UNSIGNED_INT_MASK);
                t >>>= 32;
                j++;
            }
        }

        tmp = new int[modLen + 1];

        // Shift the upper half down: x = x / 2^(32 * modLen).
        System.arraycopy(x, modLen, tmp, 0, modLen + 1);
        System.arraycopy(tmp, 0, x, 0, modLen + 1);
        // A set overflow word x[modLen] means x >= R > M.
        if (x[modLen] != 0 || compare(x, modLen, modulus, modLen) >= 0) {
            // Adds ~M + 1 over modLen words, which subtracts M, and drops the carry into
            // x[modLen].
            m = 1L;
            for (i = 0; i < modLen; i++) {
                m += (long) (~modulus[i]) & UNSIGNED_INT_MASK;
                m += ((long) (x[i]) & UNSIGNED_INT_MASK);
                x[i] = (int) (m & UNSIGNED_INT_MASK);
                m >>>= 32;
            }
        }
        z1 = new int[modLen];
        System.arraycopy(x, 0, z1, 0, modLen);
        x = z1;
        return x;
    }

    public int[] modExpWindowMont(int[] base, int baseLen, int[] exp, int expLen, int[] modulus, int modLen) {
        // Sliding-window exponentiation over odd powers, kept in Montgomery form. montInit runs
        // first so that remainderBuffer holds R^2 mod M.
        int[] keysize = { 2, 4, 8, 16, 32, 64 };
        int[][] powers = new int[WINDOW_TABLE_SIZE][];
        // One byte per exponent bit, indexed by bit position: bit j of exp[i] is bit_exp[32 * i +
        // j].
        byte[] bit_exp = new byte[expLen * INT_BITS];
        int exp_bits = 0;
        int exp_len;
        int window;
        int M0inv;
        int[] x;
        int[] square;
        int i, j, k;
        exp_len = 32 * expLen - 1;
        for (i = expLen - 1; i >= 0; i--) {
            // Go through the exponent from high to low
            // For each bit
            for (j = 31; j >= 0; j--) {
                if ((exp[i] & (1 << j)) != 0) {
                    // Store the bit array
                    exp_bits++;
                    bit_exp[i * 32 + j] = 1;
                }
            }
        }

        while ((bit_exp[exp_len] == 0) && (exp_len > 0))
            exp_len--;

        // exp_bits counts set bits, not the bit length. More than 100 set bits selects 5-bit
        // windows.
        if (exp_bits > 100) {
            window = 5;
        } else {
            window = 4;
        }

        M0inv = montInit(modulus, modLen);
        int x2len;
        x2len = remainderBuffer.length;
        while (remainderBuffer[x2len - 1] == 0 && x2len > 1)
            x2len--;
        x = new int[x2len];
        System.arraycopy(remainderBuffer, 0, x, 0, x2len);
        // Both branches give powers[0] = base * R mod M. A base that compares above the modulus is
        // first reduced to base / R. One montMult by R^2 mod M then gives base mod M, and a second
        // gives base * R.
        if (compare(base, base.length, modulus, modulus.length) > 0) {
            base = montReduction(base, modulus, M0inv, modLen);
            base = montMult(base, x, modulus, M0inv, modLen);
            powers[0] = montMult(base, x, modulus, M0inv, modLen);
        } else
            powers[0] = montMult(base, x, modulus, M0inv, modLen);
        square = montSquare(powers[0], modulus, M0inv, modLen);
        // Montgomery form of 1
        x = montReduction(remainderBuffer, modulus, M0inv, modLen);
        i = 1;
        // powers[i] = base^(2i + 1) in Montgomery form. There are 8 entries for window 4 and 16
        // for window 5.
        for (; i < keysize[window - 2];) {
            base = powers[i - 1];
            powers[i] = montMult(base, square, modulus, M0inv, modLen);
            i++;
        }

        i = exp_len;
        while (i >= 0) {
            if (bit_exp[i] != 0) {
                j = 1;
                byte wval = 1;
                while (j < window && i - j >= 0) {
                    wval = (byte) (wval << 1);
                    wval ^= bit_exp[i - j];
                    j++;
                }
                // Trailing zeros are dropped so wval is odd and indexes the odd-power table. The
                // dropped bits are handled later as plain squarings. Example: bits 1101 give wval
                // 13, j 4 and powers[6]; bits 1100 give wval 3, j 2 and powers[1].
                while ((wval & 1) == 0) {
                    wval >>>= 1;
                    j--;
                }
                // Square once per bit of the window
                k = 0;
                while (k < j) {
                    k++;
                    x = montSquare(x, modulus, M0inv, modLen);
                }
                // Modular multiplication
                x = montMult(x, powers[wval >>> 1], modulus, M0inv, modLen);

                // Skip the bits of this window
                i = i - j;
            } else {
                // Regular square operation
                i--;
                x = montSquare(x, modulus, M0inv, modLen);
            }
        }
        // Reducing once more multiplies by 1/R and leaves the plain result mod M.
        x = montReduction(x, modulus, M0inv, modLen);
        return x;
    }

    /**
     * Montgomery multiplication.
     * 
     * @param x       first factor
     * @param y       second factor
     * @param modulus modulus
     * @param M0inv   -1/M[0] mod 2^32
     * @param modLen  length of the modulus
     * @return x*y/R mod m
     */
    public int[] montMult(int[] x, int[] y, int[] modulus, int M0inv, int modLen) {
        // Interleaved Montgomery multiplication. For each word of x, it adds x[i] * y and ms * M,
        // then shifts down one word. ms makes the low word vanish, so only that word's carry is
        // kept. After modLen rounds the sum has been divided by R. x and y each hold at most
        // modLen words. The result is trimmed and may be shorter than modLen.
        int j;
        int i;
        long carry, ms, ux, utp;

        int xxLen = modLen + 1;
        int[] xx = new int[modLen + 1];
        // Main loop
        for (i = 0; i < x.length; i++) {

            ux = (((long) x[i]) & UNSIGNED_INT_MASK) * (((long) y[0]) & UNSIGNED_INT_MASK);
            utp = ((long) xx[0]) & UNSIGNED_INT_MASK;

            ux += utp;

            ms = (ux & UNSIGNED_INT_MASK) * (M0inv) & UNSIGNED_INT_MASK;

            carry = ux >>> 32;

            carry += ((((long) modulus[0]) & UNSIGNED_INT_MASK) * ms + (ux & UNSIGNED_INT_MASK)) >>> 32;

            for (j = 1; j < y.length; j++) {
                utp = (((long) x[i]) & UNSIGNED_INT_MASK) * (((long) y[j]) & UNSIGNED_INT_MASK)
                        + (((long) xx[j]) & UNSIGNED_INT_MASK);
                ux = carry + ((((long) modulus[j]) & UNSIGNED_INT_MASK) * ms + (utp & UNSIGNED_INT_MASK));
                xx[j - 1] = (int) (ux & UNSIGNED_INT_MASK);
                carry = (ux >>> 32) + (utp >>> 32);
            }

            while (j < modLen) {
                ux = carry + (ms * (((long) modulus[j]) & UNSIGNED_INT_MASK) + (((long) xx[j]) & UNSIGNED_INT_MASK));
                xx[j - 1] = (int) ux;
                carry = ux >>> 32;
                j++;
            }
            ux = (((long) xx[j]) & UNSIGNED_INT_MASK) + carry;
            xx[j - 1] = (int) ux;

            ux >>= 32;
            xx[j] = (int) ux;
        }
        // Remaining reduction rounds when x is shorter than the modulus
        for (; i < modLen; i++) {
            ms = ((((long) xx[0]) & UNSIGNED_INT_MASK) * M0inv) & UNSIGNED_INT_MASK;
            carry = ((((long) modulus[0]) & UNSIGNED_INT_MASK) * ms + (((long) xx[0]) & UNSIGNED_INT_MASK)) >>> 32;
            for (j = 1; j < modLen; j++) {
                carry = ((((long) xx[j]) & UNSIGNED_INT_MASK) + carry + (((long) modulus[j]) & UNSIGNED_INT_MASK) * ms);
                xx[j - 1] = (int) (carry);
                carry = carry >>> 32;
            }
            carry += ((long) xx[j]) & UNSIGNED_INT_MASK;
            xx[j - 1] = (int) (carry);
            carry = (carry >>> 32);
            xx[j] = (int) carry;
        }
        for (; xx[xxLen - 1] == 0 && xxLen > 1;)
            xxLen--;
        // A single conditional subtraction of M brings the result below M.
        if (compare(xx, xxLen, modulus, modLen) >= 0) {
            modLen = sub(xx, xxLen, modulus, modLen);
            xx = new int[modLen];
            System.arraycopy(subtractBuffer, 0, xx, 0, modLen);
            return xx;
        }
        int[] t = new int[xxLen];
        System.arraycopy(xx, 0, t, 0, xxLen);
        return t;
    }

    public int[] montSquare(int[] x, int[] modulus, int M0inv, int modLen) {
        return montMult(x, x, modulus, M0inv, modLen);
    }

    public int montInit(int[] modulus) {
        return montInit(modulus, modulus.length);
    }

    public int[] modExp(int[] base, int[] exp, int[] modulus) {
        return modExp(base, base.length, exp, exp.length, modulus, modulus.length);
    }

}
