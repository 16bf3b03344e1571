// Stand-in for kbeanie multipicker's ChosenFile: a picked file, by its path on this device.
package com.kbeanie.multipicker.api.entity;

public class ChosenFile {

    private final String originalPath;

    public ChosenFile(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
