package com.jalravik.morphosmart.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the templates handed to or
 * returned by the device and, when full image retrieving is on, the captured images.
 */
public class TemplateList {

    private final List<Template> templates = new ArrayList<>();
    private final List<MorphoImage> images = new ArrayList<>();
    private boolean activateFullImageRetrieving;

    public void setActivateFullImageRetrieving(boolean activate) {
        activateFullImageRetrieving = activate;
    }

    boolean isActivateFullImageRetrieving() {
        return activateFullImageRetrieving;
    }

    public void putTemplate(Template template) {
        templates.add(template);
    }

    public Template getTemplate(int index) {
        return templates.get(index);
    }

    int getNbTemplate() {
        return templates.size();
    }

    void putImage(MorphoImage image) {
        images.add(image);
    }

    public MorphoImage getImage(int index) {
        return images.get(index);
    }
}
