/*
 * Holds a bank account's number, name and holder name, with the account type stored as a
 * single-letter code, and is filled through the static create factory, which sets all four fields
 * from its arguments.
 */
package com.obrito.plugin;

public class BankAccount2 {
    private String number;
    private String name;
    private char accountType;
    private String holderName;

    public static BankAccount2 create(String number, String name, String holderName, AccountType type) {
        BankAccount2 ba = new BankAccount2();
        ba.number = number;
        ba.name = name;
        ba.holderName = holderName;

        // Account type codes: C = Checking, S = Savings
        switch (type) {
            case CHECKING:
                ba.accountType = 'C';
                break;
            case SAVINGS:
                ba.accountType = 'S';
                break;
            // NONE lands here and leaves accountType at the char default of zero; a null type
            // throws NullPointerException at the switch before any case is chosen.
            default:
                break;
        }
        return ba;
    }

    public char getAccountType() {
        return accountType;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getHolderName() {
        return holderName;
    }

    public enum AccountType {
        CHECKING,
        SAVINGS,
        NONE
    }
}
