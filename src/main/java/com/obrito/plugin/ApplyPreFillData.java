/*
 * Holds prefill values as strings and two flags, each with a getter and setter. Every string field
 * starts as an empty string and both flags start false, so a fresh object never holds null until a
 * setter is given null. The copy constructor reads each value through the other object's getters
 * and writes it through this object's setters. toString serialises the fields with Gson and falls
 * back to the default object text if that throws.
 */
package com.obrito.plugin;

import com.google.gson.Gson;

/**
 * Holds information about the pre-filling of Apply client applications.
 *
 */

public class ApplyPreFillData {

    /**
     * Gson uses these field names as the JSON keys in toString, so renaming a field changes the
     * output. For example, first_name is written as first_name, while customerId is written as
     * customerId.
     */
    private String city       = "";
    private String address2   = "";
    private String address1   = "";
    private String last_name  = "";
    private String first_name = "";
    private String rewards_number = "";
    private String email      = "";
    private String phone      = "";
    private String zip        = "";
    private String state      = "";
    private String productCode = "";
    private String preApprovedCreditLine = "";
    private String finderFileNo = "";
    private String customerId = "";
    private boolean isPreApproved = false;
    private boolean isMobilePhone = false;

    public ApplyPreFillData() {
    }

    /**
     * Strings are immutable, so sharing them with the original leaves the two objects independent.
     * A null original yields the same all-empty object as the no-arg constructor.
     */
    public ApplyPreFillData( ApplyPreFillData original ) {
        this();

        if (original == null)
            return;

        this.setFirstName( original.getFirstName() );
        this.setLastName( original.getLastName() );
        this.setAddress1( original.getAddress1() );
        this.setAddress2( original.getAddress2() );
        this.setCity( original.getCity() );
        this.setState( original.getState() );
        this.setZipCode( original.getZipCode() );
        // The primary phone value lives in the phone field. Its mobile flag is copied separately,
        // further down.
        this.setPrimaryPhone( original.getPrimaryPhone() );
        this.setEmailAddress( original.getEmailAddress() );
        this.setRewardsNumber( original.getRewardsNumber() );
        this.setCustomerId( original.getCustomerId() );
        this.setFinderFileNo( original.getFinderFileNo() );
        this.setPreApprovedCreditLine( original.getPreApprovedCreditLine() );
        this.setProductCode( original.getProductCode() );
        this.setIsMobilePhone( original.isMobilePhone() );
        this.setIsPreApproved( original.isPreApproved() );
    }//ApplyPreFillData( original )

    public String getFirstName() {
        return (this.first_name);
    }

    /**
     * Setters store the value as given, including null. Gson omits null fields by default, so a
     * null set here drops that key from toString's JSON instead of writing an empty string.
     */
    public void setFirstName( String firstName ) {
        this.first_name = firstName;
    }

    public String getLastName() {
        return (this.last_name);
    }

    public void setLastName( String lastName ) {
        this.last_name = lastName;
    }

    public String getAddress1() {
        return (this.address1);
    }

    public void setAddress1( String address1 ) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return (this.address2);
    }

    public void setAddress2( String address2 ) {
        this.address2 = address2;
    }

    public String getCity() {
        return (this.city);
    }

    public void setCity( String city ) {
        this.city = city;
    }

    public String getState() {
        return (this.state);
    }

    public void setState ( String state ) {
        this.state = state;
    }

    public String getZipCode() {
        return (this.zip);
    }

    public void setZipCode( String zip ) {
        this.zip = zip;
    }

    public String getPrimaryPhone() {
        return (this.phone);
    }

    public void setPrimaryPhone( String phone ) {
        this.phone = phone;
    }

    /**
     * Both flags use an is-prefixed getter and a setIs-prefixed setter, so bean-style tools
     * expecting setMobilePhone or setPreApproved will not find these setters.
     */
    public boolean isMobilePhone() {
        return (this.isMobilePhone);
    }

    public void setIsMobilePhone( boolean isMobilePhone ) {
        this.isMobilePhone = isMobilePhone;
    }

    public String getEmailAddress() {
        return (this.email);
    }

    public void setEmailAddress( String email ) {
        this.email = email;
    }

    public String getRewardsNumber() {
        return (this.rewards_number);
    }

    public void setRewardsNumber( String number ) {
        this.rewards_number = number;
    }

    public String getCustomerId() {
        return ( this.customerId );
    }

    public void setCustomerId( String customerId ) {
        this.customerId = customerId;
    }

    public boolean isPreApproved() {
        return ( this.isPreApproved );
    }

    public void setIsPreApproved( boolean preApproved ) {
        this.isPreApproved = preApproved;
    }

    public String getFinderFileNo() {
        return ( this.finderFileNo );
    }

    public void setFinderFileNo( String finderFileNo ) {
        this.finderFileNo = finderFileNo;
    }

    public String getPreApprovedCreditLine( ) {
        return ( this.preApprovedCreditLine );
    }

    public void setPreApprovedCreditLine( String preApprovedCreditLine ) {
        this.preApprovedCreditLine = preApprovedCreditLine;
    }

    public String getProductCode() {
        return ( this.productCode );
    }

    public void setProductCode( String productCode ) {
        this.productCode = productCode;
    }

    @Override
    public String toString () {
        try {
            Gson gson = new Gson();
            // Passing the class explicitly serialises by this type's declared fields, including
            // both flags.
            return gson.toJson( this, ApplyPreFillData.class );
        } catch ( Throwable e ) {
            // On failure the stack trace is printed and Object's default class-and-hash text is
            // returned, so a serialisation failure does not escape toString.
            e.printStackTrace();
            return super.toString();
        }
    }//toString()
}
