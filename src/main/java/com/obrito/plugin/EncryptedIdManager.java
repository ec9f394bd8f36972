/*
 * Turns an id into an encoded string through the SDK encrypter and keeps it in shared preferences
 * under the key "Id" so a remembered user can be resolved later. init must run after construction
 * because it pulls both the SDK and the account manager from the plugin; until then the readiness
 * check fails, and encrypt and encode return null. resolveId combines the parts by either reading
 * the stored value or encoding a new id and overwriting it.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkEncrypter;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class EncryptedIdManager {
    private final ScriptManager plugin;
    private       AccountManager2     config;
    private       WelsavelSdk   encrypter;

    EncryptedIdManager(ScriptManager plugin){
        this.plugin = plugin;
    }

    void init(){
        encrypter = plugin.getSypiInitializer().getSdk();
        config    = plugin.getAuthManager();
    }

    public String encrypt(String value) throws BadPaddingException, IllegalBlockSizeException {
        // Returns null rather than throwing when the cipher is not initialised or the input is
        // null or empty; padding and block-size errors from the encoder still reach the caller.
        if(!isEncrypterReady() || TextUtils.isEmpty(value))
            return null;

        return encrypter.getEncrypter().getEncodedString(value);
    }

    public String encode(String value) {
        if(!isEncrypterReady())
            return null;

        String encodedStr = null;

        // Unlike encrypt, both cipher exceptions are caught here, so a failure and a not-ready
        // encrypter both give null.
        try {
            encodedStr = encrypter.getEncrypter().getEncodedString(value);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return encodedStr;
    }

    boolean isEncrypterReady(){
        boolean ready = false;

        // Is encrypter ready
        try {
            // Catching Throwable also covers the case where init has not run and encrypter is
            // still null, which reports false.
            SdkEncrypter enc = encrypter.getEncrypter();
            ready = enc!=null && enc.isCipherInitialized();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ready;
    }

    public String resolveId(boolean remembered, String id)
            throws BadPaddingException, IllegalBlockSizeException {

        String encryptedId = null;

        if(remembered) {
            // Username is encrypted on the client grab it
            encryptedId = getStoredId();
        } else {
            // Encrypt the entered username
            encryptedId = encrypt(id);
            // Store it client side
            storeId(encryptedId);
        }

        return encryptedId;
    }

    public String getStoredId(){

        // Reverses the newline-to-'@' mapping from storeId; with nothing stored this returns an
        // empty string, not null. Example: stored "ab@cd" comes back as "ab\ncd".
        return SharedPrefsHelper.loadString(
                "Id", "").replace('@', '\n');
    }

    public void storeId(String id){
        if(!TextUtils.isEmpty(id)) {
            // Convert newlines to '@' before storing.
            String safeId = id.replace('\n', '@');
            SharedPrefsHelper.editor().putString("Id", safeId).commit();
        }
        else
            SharedPrefsHelper.editor().remove("Id").commit();
    }
}
