package com.obrito.plugin;

import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Class that checks whether the device is rooted
 */
public class DeviceSecurityChecker {

    /**
     * Checks for three signs of root status
     * @return true if ro.build.tags has 'test-keys' ..OR.. if the su.apk is present ..OR.. if the su binary exists
     */
    public static boolean isDeviceRooted() {
        // Short-circuits, so the later checks, including starting a process, run only when the
        // earlier ones return false.
        return DeviceSecurityChecker.hasTestKeys() || DeviceSecurityChecker.hasSuperuserApk() || DeviceSecurityChecker.hasSuBinary();
    }

    /**
     * Checks for the 'test-keys' tag's existence
     * @return true if the 'test-keys' tag exists
     */
    public static boolean hasTestKeys() {
        String buildTags = android.os.Build.TAGS;
        // A null tag string counts as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Searches in the file system to see if SuperUser.apk exists
     * @return true if SU is found in the /system/app directory
     */
    public static boolean hasSuperuserApk() {
        try {
            File file = new File("/system/app/Superuser.apk");
            // Any exception from the file check, such as a SecurityException, counts as absent.
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses 'which su' command to search for su binary in the file system
     * @return true if the binary is found
     */
    public static boolean hasSuBinary() {
        ArrayList<String> output = DeviceSecurityChecker.runSuCommand(SuCommand.check_su_binary);
        // which prints a path only when it finds the binary, so any output line counts as found.
        // Null (the process could not start) and empty output count as not found.
        return output != null && !output.isEmpty();
    }

    /**
     * Runs a 'su' command
     * @param command the command to be run
     * @return the list of strings that are output by the command, or null if it could not be started
     */
    static ArrayList<String> runSuCommand(SuCommand command) {
        ArrayList<String> commandOutput = new ArrayList<String>();
        Process exec = null;
        BufferedWriter os = null;
        BufferedReader reader = null;
        try {
            // If the executable is missing, exec throws, and this returns null rather than an
            // empty list.
            exec = Runtime.getRuntime().exec(command.command);
        } catch (Exception e) {
            return null;
        }
        try {
            // The process's stdin is opened only so it can be closed in finally; nothing is
            // written to it.
            os = new BufferedWriter(new OutputStreamWriter(exec.getOutputStream()));
            reader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            // grab the result
            String line;
            while ((line = reader.readLine()) != null) {
                commandOutput.add(line);
            }
        } catch (Exception ex) {
            // A read error keeps the lines read so far, and those are returned.
            ex.printStackTrace();
        } finally { // close the process
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return commandOutput;
    }

    /**
     * Each constant carries a full argument array. The first element is an absolute path, so exec
     * does no PATH lookup.
     */
    enum SuCommand {
        check_su_binary(new String[] {
                "/system/xbin/which", "su"
        });

        String[] command;
        SuCommand(String[] command) {
            this.command = command;
        }
    }
}
