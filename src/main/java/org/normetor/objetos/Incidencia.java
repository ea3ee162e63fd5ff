/*
 * Holds a label, a description, an hours figure and the sumar_anterior integer, all fixed at
 * construction and readable through getters. Only color has a setter, so it is the one field that
 * can change afterwards.
 */
package org.normetor.objetos;

public class Incidencia {
    private String etiqueta;
    private String descripcion;
    private float horas;
    private int sumar_anterior;
    private String color;

    /**
     * Both constructors assign the same four fields, and only this one also sets color.
     */
    public Incidencia(String etiqueta, String descripcion, float horas, int sumar_anterior, String color) {
        this.etiqueta = etiqueta;
        this.descripcion = descripcion;
        this.horas = horas;
        this.sumar_anterior = sumar_anterior;
        this.color = color;
    }
    /**
     * This constructor leaves color null, so getColor returns null until setColor is called.
     */
    public Incidencia(String etiqueta, String descripcion, float horas, int sumar_anterior) {
        this.etiqueta = etiqueta;
        this.descripcion = descripcion;
        this.horas = horas;
        this.sumar_anterior = sumar_anterior;
    }


    public String getDescripcion() {
        return descripcion;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    public float getHoras() {
        return horas;
    }

    public int getSumar_anterior() {
        return sumar_anterior;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
