package com.alvirix.gnulinuxpro.services;

import java.io.Serializable;

public class Services implements Serializable {
    private String empName;
    private String number;
    private int imagen;
    private boolean isSelected;

    public Services(int imagenId, String nombre, String num, boolean isSelected) {
        imagen = imagenId;
        empName = nombre;
        number = num;
        this.isSelected = isSelected;
    }

    public String getEmpName() {
        return empName;
    }

    public int getImagen() {
        return imagen;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setImagen(int imagen) {
        this.imagen = imagen;
    }

    public void setNumber(String num) {
        this.number = num;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
