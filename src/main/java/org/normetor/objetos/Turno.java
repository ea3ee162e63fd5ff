/*
 * Pairs a label with a flag that says whether a shift change applies. The constructor sets both,
 * and setters can replace either one with no validation.
 */
package org.normetor.objetos;

public class Turno {
    private String etiq;
    private boolean hayCambioDeTurno;

    // Constructor con dos parámetros
    public Turno(String etiq, boolean hayCambioDeTurno) {
        this.etiq = etiq;
        this.hayCambioDeTurno = hayCambioDeTurno;
    }

    // Getters y setters
    public String getEtiq() {
        return etiq;
    }

    public void setEtiq(String etiq) {
        this.etiq = etiq;
    }

    public boolean isHayCambioDeTurno() {
        return hayCambioDeTurno;
    }

    public void setHayCambioDeTurno(boolean hayCambioDeTurno) {
        this.hayCambioDeTurno = hayCambioDeTurno;
    }
}
