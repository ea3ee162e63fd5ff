package org.normetor.objetos;

import java.util.HashMap;
import java.util.Objects;

/**
 * Etiqueta de un dia tal como se guarda en Firebase: cambio es 0 para el turno original y 1 para
 * un cambio de turno.
 */
public class Dia {
    public String turno;
    public int cambio;

    public Dia(String turno, int cambio) {
        this.turno = turno;
        this.cambio = cambio;
    }

    public String getTurno() {
        return turno;
    }

    /**
     * The keys are the ones GruposTest reads back under users/<uid>/diasturno.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> resultado = new HashMap<>();
        resultado.put("turno", turno);
        resultado.put("cambio", cambio);
        return resultado;
    }

    /**
     * Equality uses both fields, and turno may be null. hashCode hashes the same two fields, so
     * equal objects share a hash.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Dia)) return false;
        Dia otro = (Dia) o;
        return cambio == otro.cambio && Objects.equals(turno, otro.turno);
    }

    @Override
    public int hashCode() {
        return Objects.hash(turno, cambio);
    }
}
