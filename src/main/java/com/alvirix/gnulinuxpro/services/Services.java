/*
 * Serializable holder for one row of the services list: a drawable resource id, a display name, a
 * status text and a checked flag. The fragment sets all four at construction, ServicesAdapter
 * reads them when binding and writes the flag from checkbox clicks.
 */
package com.alvirix.gnulinuxpro.services;

import java.io.Serializable;

public class Services implements Serializable {
    private String name;
    private String status;
    private int imagen;
    private boolean isSelected;

    public Services(int imagenId, String nombre, String status, boolean isSelected) {
        imagen = imagenId;
        name = nombre;
        this.status = status;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public int getImagen() {
        return imagen;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImagen(int imagen) {
        this.imagen = imagen;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
