package com.obrito.plugin.digitalcard.models;

import java.io.Serializable;

/**
 * The card that the digital card view shows, parsed by Gson from the verification reply; the field
 * names are the reply's keys.
 */
public class DigitalCard implements Serializable
{

    private String full_name;
    private String account_number;
    private String expiration_date;
    private String cvv;

    public DigitalCard()
    {
    }

    public String getFullName()
    {
        return full_name;
    }

    public String getAccountNumber()
    {
        return account_number;
    }

    public String getExpirationDate()
    {
        return expiration_date;
    }

    public String getCvv()
    {
        return cvv;
    }
}
