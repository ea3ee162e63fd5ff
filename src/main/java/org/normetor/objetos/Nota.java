/*
 * Holds one note: an id, its text, an order number, aviso text, and an appointment hour and minute
 * kept as separate ints. The constructor sets all of them together, and setters change them one at
 * a time.
 */
package org.normetor.objetos;

public class Nota {
    /**
     * The fields are package-private, so other classes in org.normetor.objetos can read and
     * write them directly without going through the setters.
     */
    int idnota;
    String nota;
    /**
     * norden is only stored, and nothing here sorts notes by it or keeps it unique.
     */
    int norden;
    String aviso;
    /**
     * hora_cita and min_cita are plain ints with no range check, so any value, negative included,
     * is kept as given.
     */
    int hora_cita;
    int min_cita;
    public Nota(int idnota, String nota, int norden, String aviso, int hora_cita, int min_cita) {
        this.idnota = idnota;
        this.nota = nota;
        this.norden = norden;
        this.aviso = aviso;
        this.hora_cita = hora_cita;
        this.min_cita = min_cita;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public int getIdnota() {
        return idnota;
    }

    public void setIdnota(int idnota) {
        this.idnota = idnota;
    }

    public int getNorden() {
        return norden;
    }

    public void setNorden(int norden) {
        this.norden = norden;
    }

    public String getAviso() {
        return aviso;
    }

    public void setAviso(String aviso) {
        this.aviso = aviso;
    }

    public int getHora_cita() {
        return hora_cita;
    }

    public void setHora_cita(int hora_cita) {
        this.hora_cita = hora_cita;
    }

    public int getMin_cita() {
        return min_cita;
    }

    public void setMin_cita(int min_cita) {
        this.min_cita = min_cita;
    }
}
