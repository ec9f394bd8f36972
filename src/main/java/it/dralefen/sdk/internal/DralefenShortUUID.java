/*
 * Turns a UUID into a shorter string. The 32 hex digits are read as one BigInteger, which is
 * divided by the table's length again and again, and each remainder picks the next character.
 */
package it.dralefen.sdk.internal;

import java.math.BigInteger;
import java.util.UUID;

class DralefenShortUUID {
    private final UUID uuid;

    DralefenShortUUID() {
        uuid = UUID.randomUUID();
    }

    DralefenShortUUID(UUID uuid) {
        this.uuid = uuid;
    }

    String encode() {
        StringBuilder r = new StringBuilder();

        String hex = uuid.toString().replace("-", "");
        BigInteger big = new BigInteger(hex, 16);

        String table = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

        BigInteger dv = big;

        BigInteger tl = BigInteger.valueOf(table.length());
        // The do-while yields at least one character even for a zero value. Characters are
        // appended least-significant digit first and never reversed.
        do {
            BigInteger[] division;
            BigInteger quotient;
            BigInteger remainder;
            division = dv.divideAndRemainder(tl);
            quotient = division[0];
            remainder = division[1];
            char digit = table.charAt(remainder.intValue());
            r.append(digit);
            dv = quotient;
        } while (!dv.toString().equals("0"));

        return r.toString();
    }
}
