// Stand-in for kbeanie multipicker's ChosenImage: a picked image, by its path on this device.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage extends ChosenFile {

    public ChosenImage(String originalPath) {
        super(originalPath);
    }
}
