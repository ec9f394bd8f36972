// Stand-in for a type of the closed sign-in SDK (not served) that the Xamarin peers name; the C# host
// links the real SDK. Only the members the peers use.
package com.gigya.socialize.android;

public class GSLoginRequest
{
    public enum LoginRequestType
    {
        login, addConnection
    }
}
