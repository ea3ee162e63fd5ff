/*
 * Holds one cell: a label, an optional Date and four boolean markers that start false and change
 * only through their setters. The constructor takes only the label.
 */
package org.normetor.objetos;

import java.util.Date;

public class Casilla {
    private String etiq;
    /**
     * The constructor does not set fecha, so getFecha returns null until setFecha is called.
     */
    private Date fecha;

    /**
     * The four flags are independent, and nothing here stops several of them from being true at
     * once.
     */
    private boolean EsFestivo = false;
    private boolean EsCambioTurno = false;
    private boolean EsDeOtroMes = false;
    private boolean ConNotas = false;

    public Casilla(String etiq) {

        this.etiq = etiq;
    }

    public String getEtiq() {
        return etiq;
    }

    public void setEtiq(String etiq) {
        this.etiq = etiq;
    }

    public boolean isEsFestivo() {
        return EsFestivo;
    }

    public void setEsFestivo(boolean esFestivo) {
        EsFestivo = esFestivo;
    }

    public boolean isEsCambioTurno() {
        return EsCambioTurno;
    }

    public void setEsCambioTurno(boolean esCambioTurno) {
        EsCambioTurno = esCambioTurno;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public boolean isEsDeOtroMes() {
        return EsDeOtroMes;
    }

    public void setEsDeOtroMes(boolean esDeOtroMes) {
        EsDeOtroMes = esDeOtroMes;
    }

    public boolean isConNotas() {
        return ConNotas;
    }

    public void setConNotas(boolean conNotas) {
        ConNotas = conNotas;
    }
}
