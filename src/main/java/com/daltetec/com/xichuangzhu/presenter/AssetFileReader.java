/*
 * Reads a text file from the app's assets and returns its contents as one string. readLine strips
 * line terminators and none are appended, so the lines run together. An IOException is printed and
 * the method returns only what was read before it, possibly an empty string.
 */
package com.daltetec.com.xichuangzhu.presenter;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetFileReader {

    public String readAsset(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                am.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
