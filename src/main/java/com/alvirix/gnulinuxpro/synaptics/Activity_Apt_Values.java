package com.alvirix.gnulinuxpro.synaptics;

/**
 * Data for one row of the package list: a package's name and its description, as the helper's
 * list gives them.
 */
public class Activity_Apt_Values {
    private String nombre;
    private String descripcion;

    public String getDescripcion() {
        return descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
