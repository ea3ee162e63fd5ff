/*
 * Holds one change record as plain mutable fields. The constructor fills them all at once, and
 * getters and setters then read or replace them one at a time, with no checks or derived values.
 */
package org.normetor.objetos;

public class CambiosTurno {
    private int idcambio;
    private String observacion;

    /**
     * The date and time are kept as an unparsed String, so no format is enforced and any text,
     * null included, is stored as given.
     */
    private String fechahoraCambio;
    private int sumarAnterior;

    private float horas;
    private String etiq;
    // dejar todos los atributos privados y crear getter setter


    public CambiosTurno(int idcambio, String etiq,  String observacion, String fechahoraCambio, float horas, int sumarAnterior ) {
        // The arguments come in a different order from the field declarations: etiq is second and
        // horas comes before sumarAnterior, so positional callers must follow the constructor's
        // order.
        this.idcambio = idcambio;
        this.observacion = observacion;
        this.fechahoraCambio = fechahoraCambio;
        this.sumarAnterior = sumarAnterior;
        this.horas = horas;
        this.etiq = etiq;
    }

    public String getEtiq() { return etiq; }

    public void setEtiq(String etiq) {
        this.etiq = etiq;
    }

    public String getFechahoraCambio() {
        return fechahoraCambio;
    }

    public void setFechahoraCambio(String fechahoraCambio) {
        this.fechahoraCambio = fechahoraCambio;
    }

    public int getIdcambio() {
        return idcambio;
    }

    public void setIdcambio(int idcambio) {
        this.idcambio = idcambio;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public int getSumarAnterior() {
        return sumarAnterior;
    }

    public void setSumarAnterior(int sumarAnterior) {
        this.sumarAnterior = sumarAnterior;
    }

    public float getHoras() {
        return horas;
    }

    public void setHoras(float horas) {
        this.horas = horas;
    }
}
