/*
 * Holds one row of the distributions list. Frg_Distributions fills each field from its parallel
 * arrays, and the list adapter reads them back through the getters.
 */
package com.alvirix.gnulinuxpro.distributions;

public class Distribution {
    private boolean isSelected;
    private String description;
    private String desktop;
    /**
     * downloaded holds FileExist's display text, and status holds isrunning's text; neither is a
     * boolean.
     */
    private String downloaded;
    private String status;
    private String size;
    private String name;
    /**
     * Drawable resource id of the row's image.
     */
    private int imagen;

    public String getDesktop() {
        return desktop;
    }

    public String getDownloaded() {
        return downloaded;
    }

    public int getImagen() {
        return imagen;
    }

    public String getDescription() {
        return description;
    }

    public String getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDesktop(String desktop) {
        this.desktop = desktop;
    }

    public void setDownloaded(String downloaded) {
        this.downloaded = downloaded;
    }

    public void setImagen(int imagen) {
        this.imagen = imagen;

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSize(String size) {

        this.size = size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }
}
