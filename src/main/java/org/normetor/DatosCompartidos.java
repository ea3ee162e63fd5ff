/*
 * Holds the shift calendar's shared state in static fields and runs its common database and
 * cloud-sync steps. InitializeApp must run first: it loads preferences, opens the SQLite database
 * into db and fills the label list and map that later lookups read. When the etiquetas table is
 * empty, default labels are seeded for the chosen language, each given a colour from a rotating
 * generator whose counters are reset before every run. For the signed-in Firebase user, days from
 * dias_turno_orig are written under users/uid/diasturno, with the newest cambiosturno row for the
 * same date taking precedence, and old months are pruned there.
 */
package org.normetor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import org.normetor.objetos.CambiosTurno;
import org.normetor.objetos.Dia;
import org.normetor.objetos.Incidencia;
import org.normetor.objetos.Nota;

/**
 * Every member is static, so all callers read and write the same copies and nothing is tied to an
 * instance.
 */
public class DatosCompartidos {

    /**
     * Integer codes, all distinct across the ACT_ fields; they are not final, so an assignment
     * anywhere changes the value seen everywhere.
     */
    public static  int  ACT_LOADER = 13;
    public static  int  ACT_CREAPATRON  = 7;
    public static  int  ACT_GENERATURNO  = 8;

    public static  int  ACT_AJUSTES = 11;
    public static  int  ACT_ESTAD_RESULTADOS = 12;
    public static  int ACT_INTRFEST = 9;
    public static  int  ACT_ESTADISTICAS  = 10;
    public static  int  ACT_DELETE_SHIFTWORK = 14;

    public static  int  ACT_CAMBIOTURNO=1;
    public static  int ACT_ELEGIRETIQ = 3;
    public static  int ACT_PESTANYASCAMBIOTURNO = 15;
    public static  int ACT_RESTOREDROPBOX = 16;


    public static  int  ACT_IRAFECHA = 17;
    public static  int  ACT_MANTETIQ = 18;
    public static  int  ACT_MANTNOTAS = 19;

    public static  int  ACT_ANYADEVARIOS = 20;
    public static  int  ACT_BORRAVARIOS = 21;
    public static  int  ACT_GRUPOSLIST = 22;
    public static  int  ACT_MODIFICAGRUPO= 23;
    public static  boolean activoGrupos= true;
    public static boolean expirado=false;

    public static boolean testsuscripcion=true;

    /**
     * Set from the formatdate preference by InitializeApp and set again by LeeFormatoDeFecha from
     * constantes; whichever runs last decides the value.
     */
    public static String formatDate;
    public static  int background;
    public static  int icons;
    public static boolean showfestivos=true;
    /**
     * The initial 2 lasts only until InitializeApp, which replaces it with the parsed firstday
     * preference, or 0 when that preference is absent.
     */
    public static  int firstdayofweek=2;
    /**
     * Null until InitializeApp runs; every query method here dereferences it, so calling one
     * earlier throws a NullPointerException. The handle is not closed anywhere in this class.
     */
    public static SQLiteDatabase db;
    public static TurnosSQLiteHelper usdbh;
    public static  String nombrePaqueteFree="org.normetor";
    public static String nombrePaquetePro="org.miturno";
    public static String nombrePaqueteActual="org.normetor";
    /**
     * setNotas stores the caller's list object itself, and getNotas hands back that same object.
     */
    private static ArrayList<Nota> notas=new ArrayList<Nota>();
    /**
     * Filled in norden order by leeEtiquetasfromDBLocal and scanned by getDescripIncidencia.
     */
    private static ArrayList<Incidencia> Incidencias=new ArrayList<Incidencia>();
    /**
     * Keyed by label and built alongside Incidencias from separate Incidencia objects, so editing
     * an object in one collection leaves the other unchanged.
     */
    public static HashMap<String, Incidencia> hm_incidencias=new HashMap<String, Incidencia>();
    public static HashMap<String, ArrayList<CambiosTurno>> htCambiosTurno=new HashMap<String, ArrayList<CambiosTurno>>();
    /**
     * Set by ActualizaBD when it adds the color column; the next leeEtiquetasfromDBLocal clears it
     * and fills colours for the labels already stored.
     */
    public static boolean actualizarColores;
    /**
     * InitializeApp sets this to 1, and every query on dias_turno_orig and cambiosturno filters on
     * it.
     */
    public static  int idturno;
    /**
     * Generator state for getNewColor: a call count plus one step counter per channel. They are
     * reset to zero before each seeding or recolouring run, so the colour sequence restarts each
     * time.
     */
    private static int n_color=0;
    private static int x_red=0;
    private static int x_green=0;
    private static int x_blue=0;

    public static  ArrayList<CambiosTurno> turnos=new ArrayList<CambiosTurno>();
    public static ArrayList<Nota> getNotas() {
        return notas;
    }

    public static void setNotas(ArrayList<Nota> pnotas) {
        notas = pnotas;
    }

    /**
     * Returns the live list, not a copy; leeEtiquetasfromDBLocal clears and refills it through
     * this getter.
     */
    public static ArrayList<Incidencia> getIncidencias() {
        return Incidencias;
    }

    /**
     * Loads preferences first, then opens the database, then loads labels; leeEtiquetasfromDBLocal
     * queries db, so it must come after db is set. The firstday and background preferences are
     * stored as strings and parsed, so a non-numeric value throws NumberFormatException, while a
     * missing key becomes 0.
     */
    public static void InitializeApp(Activity pcontext) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(pcontext);
        // An empty string is stored when no format was saved; only LeeFormatoDeFecha supplies the
        // dd/MM/yyyy fallback.
        formatDate= prefer.getString("formatdate", "");
        firstdayofweek=Integer.parseInt(prefer.getString("firstday", "0"));
        background=Integer.parseInt(prefer.getString("background", "0"));
        showfestivos=prefer.getBoolean("showfest",true);

        // Creem i obrim la BD
        usdbh =new TurnosSQLiteHelper(pcontext, "dbturnos.sqlite", null, 5);
        // The helper creates the handle once here, and every other method in this class reuses it.
        db = usdbh.getWritableDatabase();
        idturno=1;
        // Reads etiquetas into Incidencias and hm_incidencias; when the table has no rows, both
        // collections end up empty.
        leeEtiquetasfromDBLocal();
    }

    /**
     * Each step checks before acting, so repeated calls change nothing after the first. The method
     * expects etiquetas to exist already. On a new install, the create statement gives notas all
     * of its alarm columns, so only an older notas table reaches the ALTER branch.
     */
    public static void ActualizaBD () {

        FuncGeneBD.runUpDelIns(db, "create table if not exists notas (idnota INTEGER NOT NULL PRIMARY KEY autoincrement," +
         "fecha date NOT NULL," +
         "idturno integer ," +
         "norden integer NOT NULL," +
         "nota varchar(100) DEFAULT NULL, " +
         "hora_cita integer DEFAULT NULL," +
         "min_cita integer DEFAULT NULL," +
         "aviso char(1)," +
         "dias_antes integer," +
         "horas_antes integer," +
         "min_antes integer " +
         ")");
        // The index on fecha serves date lookups on notes; the if not exists clause keeps reruns
        // from failing.
        FuncGeneBD.runUpDelIns(db, "create index if not exists i1notas ON notas (fecha ASC)");

        // Si no existe el campo color en la tabla etiquetas lo añadimos
        if (!FuncGeneBD.isFieldExist(db,"etiquetas","color")) {
            // Existing rows get null in the new six-character column; leeEtiquetasfromDBLocal
            // reads that as an empty string until colours are filled.
            db.execSQL("ALTER TABLE etiquetas ADD COLUMN color char(6)");
            // Colouring is deferred to the next leeEtiquetasfromDBLocal rather than done here.
            actualizarColores=true;
        }
        // comprobamos si hay que incluir el aviso en las notas
        if (!FuncGeneBD.isFieldExist(db,"notas","hora_cita")) {
            // Only hora_cita is tested, so the six alarm columns are added together or not at all;
            // a table that already has hora_cita gets none of them.
            db.execSQL("alter table notas add column hora_cita integer");
            db.execSQL("alter table notas add column min_cita integer");
            db.execSQL("alter table notas add column aviso char(1)");
            db.execSQL("alter table notas add column dias_antes integer");
            db.execSQL("alter table notas add column horas_antes integer");
            db.execSQL("alter table notas add column min_antes integer");
        }

    }
    /**
     * Chooses a label set by language code, then an icon by label; any language code outside the
     * listed ones falls back to the D, E, N, O, dash set. Matching is exact and case-sensitive,
     * and any other label, including one the user renamed, gets resto. For example, getIcono("T",
     * "es") returns tarde, while getIcono("T", "en") returns resto because that set uses E for the
     * evening icon.
     */
    public static int getIcono(String etiq, String lenguaje) {
        if (lenguaje.equals("es")) {
            if (etiq.equals("M")) {
                return R.drawable.manana;
            } else if (etiq.equals("T")) {
                return R.drawable.tarde;
            } else if (etiq.equals("N")) {
                return R.drawable.noche;
            } else if (etiq.equals("L")) {
                return R.drawable.libre;
            } else if (etiq.equals("-")) {
                return R.drawable.salidanoche;
            } else {
                return R.drawable.resto;
            }
        } else if  (lenguaje.equals("fr")) {
            if (etiq.equals("M")) {
                return R.drawable.manana;
            } else if (etiq.equals("S")) {
                return R.drawable.tarde;
            } else if (etiq.equals("N")) {
                return R.drawable.noche;
            } else if (etiq.equals("R")) {
                return R.drawable.libre;
            } else if (etiq.equals("-")) {
                return R.drawable.salidanoche;
            } else {
                return R.drawable.resto;
            }
        } else if  (lenguaje.equals("it")) {
            if (etiq.equals("M")) {
                return R.drawable.manana;
            } else if (etiq.equals("P")) {
                return R.drawable.tarde;
            } else if (etiq.equals("N")) {
                return R.drawable.noche;
            } else if (etiq.equals("L")) {
                return R.drawable.libre;
            } else if (etiq.equals("-")) {
                return R.drawable.salidanoche;
            } else {
                return R.drawable.resto;
            }
        } else if  (lenguaje.equals("de")) {
            if (etiq.equals("S")) {
                return R.drawable.manana;
            } else if (etiq.equals("F")) {
                return R.drawable.tarde;
            } else if (etiq.equals("N")) {
                return R.drawable.noche;
            } else if (etiq.equals("X")) {
                return R.drawable.libre;
            } else if (etiq.equals("-")) {
                return R.drawable.salidanoche;
            } else {
                return R.drawable.resto;
            }
        } else if  (lenguaje.equals("pt")) {
            if (etiq.equals("M")) {
                return R.drawable.manana;
            } else if (etiq.equals("T")) {
                return R.drawable.tarde;
            } else if (etiq.equals("N")) {
                return R.drawable.noche;
            } else if (etiq.equals("F")) {
                return R.drawable.libre;
            } else if (etiq.equals("-")) {
                return R.drawable.salidanoche;
            } else {
                return R.drawable.resto;
            }
        }else if  (lenguaje.equals("ru")) {
            if (etiq.equals("д")) {
                return R.drawable.manana;
            } else if (etiq.equals("в")) {
                return R.drawable.tarde;
            } else if (etiq.equals("н")) {
                return R.drawable.noche;
            } else if (etiq.equals("п")) {
                return R.drawable.libre;
            } else if (etiq.equals("-")) {
                return R.drawable.salidanoche;
            } else {
                return R.drawable.resto;
            }
        } else if  (lenguaje.equals("ja")) {
            // For ja, ko and zh the label for salidanoche is a character from that language's
            // seeded set instead of the dash used by the other sets.
            if (etiq.equals("日")) {
                return R.drawable.manana;
            } else if (etiq.equals("準")) {
                return R.drawable.tarde;
            } else if (etiq.equals("夜")) {
                return R.drawable.noche;
            } else if (etiq.equals("フ")) {
                return R.drawable.libre;
            } else if (etiq.equals("の")) {
                return R.drawable.salidanoche;
            } else {
                return R.drawable.resto;
            }
        } else if  (lenguaje.equals("ko")) {
                if (etiq.equals("아")) {
                    return R.drawable.manana;
                } else if (etiq.equals("이")) {
                    return R.drawable.tarde;
                } else if (etiq.equals("야")) {
                    return R.drawable.noche;
                } else if (etiq.equals("무")) {
                    return R.drawable.libre;
                } else if (etiq.equals("밤")) {
                    return R.drawable.salidanoche;
                } else {
                    return R.drawable.resto;
                }
            } else if  (lenguaje.equals("zh")) {
                if (etiq.equals("上")) {
                    return R.drawable.manana;
                } else if (etiq.equals("下")) {
                    return R.drawable.tarde;
                } else if (etiq.equals("夜")) {
                    return R.drawable.noche;
                } else if (etiq.equals("一")) {
                    return R.drawable.libre;
                } else if (etiq.equals("班")) {
                    return R.drawable.salidanoche;
                } else {
                    return R.drawable.resto;
                }


        } else {
            // Fallback set; it matches the first labels that CargaEtiquetasSegunLenguaje seeds for
            // any language outside its list.
            if (etiq.equals("D")) {
                return R.drawable.manana;
            } else if (etiq.equals("E")) {
                return R.drawable.tarde;
            } else if (etiq.equals("N")) {
                return R.drawable.noche;
            } else if (etiq.equals("O")) {
                return R.drawable.libre;
            } else if (etiq.equals("-")) {
                return R.drawable.salidanoche;
            } else {
                return R.drawable.resto;
            }
        }
    }


    /**
     * Linear scan of Incidencias in norden order; the flag stops the scan at the first match, so
     * with duplicate labels the first one wins. An unknown label or an empty list gives an empty
     * string, and a null pEtiq never matches because equals is called on the stored label.
     */
    public static String getDescripIncidencia(String pEtiq ){
        int encontrado=0;
        String incidencia="";

        for  (int i=0;i<Incidencias.size() && encontrado==0;i++) {
            if (Incidencias.get(i).getEtiqueta().equals(pEtiq))
            {
                incidencia=Incidencias.get(i).getDescripcion();
                encontrado=1;
            }
        }
        return incidencia;
    }
	
    /**
     * Returns the shared map itself, so any change a caller makes is seen by every other user of
     * this class.
     */
    public static HashMap<String,ArrayList<CambiosTurno> >getHtCambiosTurno() {
        return htCambiosTurno;
    }

    public  static ArrayList<CambiosTurno> getTurnos() {
        return turnos;
    }

    /**
     * Reads row 1 of constantes; when runSelect gives null, the format falls back to dd/MM/yyyy.
     */
    public static void LeeFormatoDeFecha(){
        String formatofecha=FuncGeneBD.runSelect(db, "select valor from constantes where idcte=1");
        if (formatofecha!=null ) {
            formatDate=formatofecha;
        } else {
            formatDate="dd/MM/yyyy";
        }
    }

    /**
     * Rebuilds both label collections from etiquetas. A pending colour fill runs first so the rows
     * read afterwards already carry colours. The flag is cleared before the fill, so the fill runs
     * only once.
     */
    public static void leeEtiquetasfromDBLocal(){

        if (actualizarColores) {
            actualizarColores=false;
            RellenaColorEtiqExistentes();
        }
        DatosCompartidos.getIncidencias().clear();
        hm_incidencias.clear();
        // Columns are resolved by name on every row with getColumnIndexOrThrow, which throws if
        // one is missing, so on older databases the color column must already have been added by
        // ActualizaBD.
        Cursor cEtiq = db.rawQuery("SELECT idetiqueta,descripcion,horas,sumar_anterior,color FROM etiquetas order by norden",
                        null);
        if (cEtiq.moveToFirst()) {
                do {
                    String idetiq= cEtiq.getString(cEtiq.getColumnIndexOrThrow("idetiqueta"));
                    String descripcion= cEtiq.getString(cEtiq.getColumnIndexOrThrow("descripcion"));
                    float horas = cEtiq.getFloat(cEtiq.getColumnIndexOrThrow("horas"));
                    int sumar_anterior = cEtiq.getInt(cEtiq.getColumnIndexOrThrow("sumar_anterior"));
                    String color=cEtiq.getString(cEtiq.getColumnIndexOrThrow("color"));
                    // A null colour becomes an empty string, so Incidencia never receives null for
                    // it.
                    if (color==null) {
                        color="";
                    }
                    DatosCompartidos.getIncidencias().add(new Incidencia(idetiq,descripcion,horas,sumar_anterior,color));
                    // A second Incidencia is built for the map; a repeated idetiqueta replaces the
                    // earlier map entry, while the list keeps both.
                    hm_incidencias.put(idetiq,new Incidencia(idetiq,descripcion,horas,sumar_anterior,color));
                } while (cEtiq.moveToNext());
        }
        cEtiq.close();
    }


    /**
     * Only 0 maps to the no string; any other value, negative ones included, maps to si.
     */
    public static String GetYesNo(Activity pContext, int pvalor) {
        if (pvalor==0) return pContext.getString(R.string.no);
        else return pContext.getString(R.string.si);
    }


    /**
     * Seeds default labels only when etiquetas has zero rows, so labels the user already has are
     * never touched. The language code picks one list, and any code outside es, it, fr, de, pt,
     * ru, ja, ko and zh gets the English set. Each label is inserted with norden equal to its list
     * position and a colour from getNewColor, whose counters are reset first, so a given list
     * always gets the same colours.
     */
    public static void CargaEtiquetasSegunLenguaje(String plenguaje) {
        ArrayList<Incidencia> incidencias_nuevas=new ArrayList<Incidencia>();
        String sql="select count(*) from etiquetas";
        // runSelect returns the count as text, hence the comparison with the string 0 below.
        String nEtiq=FuncGeneBD.runSelect(db,sql);
        if (nEtiq.equals("0")) {
            
            if (plenguaje.equals("es")) {
                incidencias_nuevas.add(new Incidencia("L", "Libranza",0f,0));
                incidencias_nuevas.add(new Incidencia("M", "Mañana",7f,0));
                incidencias_nuevas.add(new Incidencia("T", "Tarde",7f,0));
                incidencias_nuevas.add(new Incidencia("N", "Noche",10f,0));
                incidencias_nuevas.add(new Incidencia("-","Descanso de noche",0f,0));
                // The last constructor argument is stored unchanged in the sumar_anterior column;
                // every entry seeded here uses 0 or 1.
                incidencias_nuevas.add(new Incidencia("PD","Permiso docente",0f,1));
                incidencias_nuevas.add(new Incidencia("Tr","Trabajo",8f,0));
                incidencias_nuevas.add(new Incidencia("PS","Permiso sin sueldo",0f,0));
                incidencias_nuevas.add(new Incidencia("V","Vacaciones",0f,0));
                incidencias_nuevas.add(new Incidencia("V6","Permiso retribuido",0f,1));
                incidencias_nuevas.add(new Incidencia("B","Baja",0f,1));
                incidencias_nuevas.add(new Incidencia("D","Doblaje de turno",0f,1));
                incidencias_nuevas.add(new Incidencia("G","Guardia localizada",0f,1));
                incidencias_nuevas.add(new Incidencia("GF","Guardia pres física",0f,1));
                // Partial shifts carry fractions of the full shift's hours: of the 7-hour morning,
                // 2/3 is about 4.66, 1/2 is 3.5 and 1/3 is about 2.33; of the 10-hour night, 6.67,
                // 5 and 3.33.
                incidencias_nuevas.add(new Incidencia("M1","2/3 de Mañana",4.66f,0));
                incidencias_nuevas.add(new Incidencia("M2","1/2 de Mañana",3.5f,0));
                incidencias_nuevas.add(new Incidencia("M3","1/3 de Mañana",2.33f,0));
                incidencias_nuevas.add(new Incidencia("N1","2/3 de Noche",6.67f,0));
                incidencias_nuevas.add(new Incidencia("N2","1/2 de Noche",5f,0));
                incidencias_nuevas.add(new Incidencia("N3","1/3 de Noche",3.33f,0));
                incidencias_nuevas.add(new Incidencia("PF","Permiso Formación",0f,1));
                incidencias_nuevas.add(new Incidencia("T1","2/3 de Tarde",4.66f,0));
                incidencias_nuevas.add(new Incidencia("T2","1/2 de Tarde",3.5f,0));
                incidencias_nuevas.add(new Incidencia("T3","1/3 de Tarde",2.33f,0));
                incidencias_nuevas.add(new Incidencia("AV","Vacaciones año anterior",0f,0));
                incidencias_nuevas.add(new Incidencia("BM","Baja maternal",0f,1));
                incidencias_nuevas.add(new Incidencia("DA","Días antigüedad",0f,0));
                incidencias_nuevas.add(new Incidencia("H","Huelga",0f,0));
                incidencias_nuevas.add(new Incidencia("PE","Permiso por elecciones",0f,1));
                incidencias_nuevas.add(new Incidencia("PH","Permiso paternidad",0f,1));
                incidencias_nuevas.add(new Incidencia("PK","Permiso por necesidades familiares",0f,1));
                incidencias_nuevas.add(new Incidencia("PL","Permiso por liberación sindical",0f,1));
                incidencias_nuevas.add(new Incidencia("PM","Permiso de matrimonio",0f,1));
                incidencias_nuevas.add(new Incidencia("PT","Traslado de domicilio",0f,1));
                incidencias_nuevas.add(new Incidencia("PX","Permiso por examen",0f,1));

            } else if (plenguaje.equals("it")){
                incidencias_nuevas.add(new Incidencia("L", "Libero",0f,0));
                incidencias_nuevas.add(new Incidencia("M", "Mattina",7f,0));
                incidencias_nuevas.add(new Incidencia("P", "Pomeriggio",7f,0));
                incidencias_nuevas.add(new Incidencia("N", "Notte ",10f,0));
                incidencias_nuevas.add(new Incidencia("S", "Smontante ",0f,0));
                incidencias_nuevas.add(new Incidencia("R", "Riposo ",0f,0));
                incidencias_nuevas.add(new Incidencia("RC", "Riposo compensativo",0f,0));
                incidencias_nuevas.add(new Incidencia("-", "Riposo notturno",0f,0));
                incidencias_nuevas.add(new Incidencia("F", "Ferie",0f,0));
                incidencias_nuevas.add(new Incidencia("PD", "Insegnamento permessoe",0f,1));
                incidencias_nuevas.add(new Incidencia("PS", "Autorizzazione senza pagare ",0f,0));
                incidencias_nuevas.add(new Incidencia("V", "Vacanza",0f,0));
                incidencias_nuevas.add(new Incidencia("V6", "Ferie retribuite",0f,1));
                incidencias_nuevas.add(new Incidencia("B", "Congedo",0f,1));
                incidencias_nuevas.add(new Incidencia("D", "Doppiaggio di turno",0f,1));
                incidencias_nuevas.add(new Incidencia("G", "Localizzato guardia",0f,1));
                incidencias_nuevas.add(new Incidencia("GF", "Guardia pres fisica",0f,1));
                incidencias_nuevas.add(new Incidencia("M1","2/3 del mattino",4.66f,0));
                incidencias_nuevas.add(new Incidencia("M2","1/2 del mattino",3.5f,0));
                incidencias_nuevas.add(new Incidencia("M3","1/3 del mattino",2.33f,0));
                incidencias_nuevas.add(new Incidencia("N1","2/3 notte",6.67f,0));
                incidencias_nuevas.add(new Incidencia("N2","1/2 notte",5f,0));
                incidencias_nuevas.add(new Incidencia("N3","1/3 notte",3.33f,0));
                incidencias_nuevas.add(new Incidencia("PF","Permesso di formazione",0f,1));
                incidencias_nuevas.add(new Incidencia("T1","2/3 Pomeriggio ",4.66f,0));
                incidencias_nuevas.add(new Incidencia("T2","1/2 Pomeriggio ",3.5f,0));
                incidencias_nuevas.add(new Incidencia("T3","1/3 Pomeriggio ",2.33f,0));
                // The doubled apostrophe is needed because the description is spliced into a
                // single-quoted SQL literal, where two apostrophes stand for one; a single
                // apostrophe would end the literal early.
                incidencias_nuevas.add(new Incidencia("AV","Vacanza l''anno precedente",0f,0));
                incidencias_nuevas.add(new Incidencia("BM","Maternità",0f,1));
                incidencias_nuevas.add(new Incidencia("DA","Antichità giorni",0f,0));
                incidencias_nuevas.add(new Incidencia("H","Sciopero",0f,0));
                incidencias_nuevas.add(new Incidencia("PE","Permesso dalle elezioni ",0f,1));
                incidencias_nuevas.add(new Incidencia("PH","Permesso paternità",0f,1));
                incidencias_nuevas.add(new Incidencia("PK","Autorizzazione da necessità familiari",0f,1));
                incidencias_nuevas.add(new Incidencia("PL","Autorizzazione Liberazione di associazione",0f,1));
                incidencias_nuevas.add(new Incidencia("PM","Permesso di matrimonio",0f,1));
                incidencias_nuevas.add(new Incidencia("PT","Trasferimento di domicilio",0f,1));
                incidencias_nuevas.add(new Incidencia("PX","Esame di patente di guida",0f,1));
            }
            else if (plenguaje.equals("fr")){
                incidencias_nuevas.add(new Incidencia("R", "Repos",0f,0));
                incidencias_nuevas.add(new Incidencia("M", "Matin",7f,0));
                incidencias_nuevas.add(new Incidencia("S", "Soir",7f,0));
                incidencias_nuevas.add(new Incidencia("N", "Nuit",10f,0));
                incidencias_nuevas.add(new Incidencia("-", "Reste de la nuit",0f,0));
                incidencias_nuevas.add(new Incidencia("RT", "RTT",0f,0));
                incidencias_nuevas.add(new Incidencia("HS", "Hors-saison",0f,0));
                incidencias_nuevas.add(new Incidencia("CA", "Congés annuels",0f,0));
                incidencias_nuevas.add(new Incidencia("CP", "Congés payés",0f,1));
                incidencias_nuevas.add(new Incidencia("AT", "Accident du travail",0f,1));
                incidencias_nuevas.add(new Incidencia("MA", "Maladie",0f,1));
                incidencias_nuevas.add(new Incidencia("D", "Double poste",0f,1));
                incidencias_nuevas.add(new Incidencia("GL", "Garde localisée",0f,1));
                incidencias_nuevas.add(new Incidencia("GF", "Garde présence physique",0f,1));
                incidencias_nuevas.add(new Incidencia("RF","Reliquat férié",0f,1));
                incidencias_nuevas.add(new Incidencia("PS","Congé sans solde",0f,0));
                incidencias_nuevas.add(new Incidencia("PF","Permis de formation",0f,1));
                incidencias_nuevas.add(new Incidencia("AV","Vacances année précédente",0f,0));
                incidencias_nuevas.add(new Incidencia("EM","Enfant malade",0f,1));
                incidencias_nuevas.add(new Incidencia("FC","Formation continue",0f,1));
                incidencias_nuevas.add(new Incidencia("CM","Congé de maternité",0f,1));
                incidencias_nuevas.add(new Incidencia("CC","Congé par ancienneté",0f,0));
                incidencias_nuevas.add(new Incidencia("G","Grève",0f,0));
                incidencias_nuevas.add(new Incidencia("MS","Mission syndicale",0f,1));
                incidencias_nuevas.add(new Incidencia("CT","Congé paternel",0f,1));
                incidencias_nuevas.add(new Incidencia("FP","La permission pour la famille",0f,1));
                incidencias_nuevas.add(new Incidencia("AU","Autorisation union communiqué",0f,1));
                incidencias_nuevas.add(new Incidencia("PM","La permission pour le mariage",0f,1));
                incidencias_nuevas.add(new Incidencia("DE","Déménagement",0f,1));
                incidencias_nuevas.add(new Incidencia("CE","Congé d''examen",0f,1));
                incidencias_nuevas.add(new Incidencia("CX","Congé exceptionnel",0f,1));

            } else if (plenguaje.equals("de")) {
                //Etiquetes por defecto.
                incidencias_nuevas.add(new Incidencia("X", "Frei",0f,0));
                incidencias_nuevas.add(new Incidencia("S", "Spät",7f,0));
                incidencias_nuevas.add(new Incidencia("F", "Frü",7f,0));
                incidencias_nuevas.add(new Incidencia("N", "Nacht",10f,0));
                incidencias_nuevas.add(new Incidencia("-","Rest der Nacht",0f,0));
                incidencias_nuevas.add(new Incidencia("LP","Lehre Permit",0f,1));
                incidencias_nuevas.add(new Incidencia("UU","Unbezahlten Urlaub",0f,0));
                incidencias_nuevas.add(new Incidencia("U","Urlaub",0f,0));
                incidencias_nuevas.add(new Incidencia("BU","Bezahlter Urlaub",0f,1));
                incidencias_nuevas.add(new Incidencia("K","Krankenstand",0f,1));
                incidencias_nuevas.add(new Incidencia("UB","Überspielen Verschiebung",0f,1));
                incidencias_nuevas.add(new Incidencia("SS","Schützen Sie sich",0f,1));
                incidencias_nuevas.add(new Incidencia("GP","Garde physische Präsenz",0f,1));
                incidencias_nuevas.add(new Incidencia("S1","2/3 der Spät",4.66f,0));
                incidencias_nuevas.add(new Incidencia("S2","1/2 der Spät",3.5f,0));
                incidencias_nuevas.add(new Incidencia("S3","1/3 der Spät",2.33f,0));
                incidencias_nuevas.add(new Incidencia("N1","2/3 der Nacht",6.67f,0));
                incidencias_nuevas.add(new Incidencia("N2","1/2 der Nacht",5f,0));
                incidencias_nuevas.add(new Incidencia("N3","1/3 der Nacht",3.33f,0));
                incidencias_nuevas.add(new Incidencia("GA","Gestatten Ausbildung",0f,1));
                incidencias_nuevas.add(new Incidencia("F1","2/3 der Frü",4.66f,0));
                incidencias_nuevas.add(new Incidencia("F2","1/2 der Frü",3.5f,0));
                incidencias_nuevas.add(new Incidencia("F3","1/3 der Frü",2.33f,0));
                incidencias_nuevas.add(new Incidencia("UV","Urlaub Vorjahr",0f,0));
                incidencias_nuevas.add(new Incidencia("MU","Mutterschaftsurlaub",0f,1));
                incidencias_nuevas.add(new Incidencia("TA","Tage alt",0f,0));
                incidencias_nuevas.add(new Incidencia("SC","Schlagen",0f,0));
                incidencias_nuevas.add(new Incidencia("PW","Permission für Wahlen",0f,1));
                incidencias_nuevas.add(new Incidencia("VA","Vaterschaftsurlaub",0f,1));
                incidencias_nuevas.add(new Incidencia("PK","Urlaub aus familiären Bedürfnisse",0f,1));
                incidencias_nuevas.add(new Incidencia("LU","Lassen Sie für union Release",0f,1));
                incidencias_nuevas.add(new Incidencia("EH","Eheerlaubnis",0f,1));
                incidencias_nuevas.add(new Incidencia("UM","Umzug",0f,1));
                incidencias_nuevas.add(new Incidencia("PP","Permission zur Prüfung",0f,1));
            } else if (plenguaje.equals("pt")) {
                incidencias_nuevas.add(new Incidencia("F","Folga",0f,0));
                incidencias_nuevas.add(new Incidencia("M","Manhã",7f,0));
                incidencias_nuevas.add(new Incidencia("T","Tarde",7f,0));
                incidencias_nuevas.add(new Incidencia("N","Noite",10f,0));
                incidencias_nuevas.add(new Incidencia("-","Descando da noite",0f,0));
                incidencias_nuevas.add(new Incidencia("AU","Aulas",0f,1));
                incidencias_nuevas.add(new Incidencia("LS","Licença sem vencimento",0f,0));
                incidencias_nuevas.add(new Incidencia("FE","Férias",0f,0));
                incidencias_nuevas.add(new Incidencia("LR","Licença remunerada",0f,1));
                incidencias_nuevas.add(new Incidencia("B","Baixa",0f,1));
                incidencias_nuevas.add(new Incidencia("S","Seguro",0f,1));
                incidencias_nuevas.add(new Incidencia("D","Turno duplo",0f,1));
                incidencias_nuevas.add(new Incidencia("G","Guarda localizada",0f,1));
                incidencias_nuevas.add(new Incidencia("GF","Guarda presencial",0f,1));
                incidencias_nuevas.add(new Incidencia("M1","2/3 da Manhã",4.66f,0));
                incidencias_nuevas.add(new Incidencia("M2","1/2 da Manhã",3.5f,0));
                incidencias_nuevas.add(new Incidencia("M3","1/3 da Manhã",2.33f,0));
                incidencias_nuevas.add(new Incidencia("N1","2/3 da Noite",6.67f,0));
                incidencias_nuevas.add(new Incidencia("N2","1/2 da Noite",5f,0));
                incidencias_nuevas.add(new Incidencia("N3","1/3 da Noite",3.33f,0));
                incidencias_nuevas.add(new Incidencia("PF","Permissão de Formação",0f,1));
                incidencias_nuevas.add(new Incidencia("T1","2/3 da Tarde",4.66f,0));
                incidencias_nuevas.add(new Incidencia("T2","1/2 da Tarde",3.5f,0));
                incidencias_nuevas.add(new Incidencia("T3","1/3 da Tarde",2.33f,0));
                incidencias_nuevas.add(new Incidencia("FA","Feriado ano anterior",0f,0));
                incidencias_nuevas.add(new Incidencia("LM","Licença maternidade",0f,1));
                incidencias_nuevas.add(new Incidencia("DA","Dia por antiguidade",0f,0));
                incidencias_nuevas.add(new Incidencia("GR","Greve",0f,0));
                incidencias_nuevas.add(new Incidencia("PE","Permissão para eleições",0f,1));
                incidencias_nuevas.add(new Incidencia("LP","Licença paternidade",0f,1));
                incidencias_nuevas.add(new Incidencia("AF","Assistência à família",0f,1));
                incidencias_nuevas.add(new Incidencia("LD","Licença sindicato",0f,1));
                incidencias_nuevas.add(new Incidencia("LC","Licença de casamento",0f,1));
                incidencias_nuevas.add(new Incidencia("MC","Mudança de casa",0f,1));
                incidencias_nuevas.add(new Incidencia("LX","Licença para exame",0f,1));
            }else if (plenguaje.equals("ru")) {
                incidencias_nuevas.add(new Incidencia("п","приказ",0f,0));
                incidencias_nuevas.add(new Incidencia("д","день",7f,0));
                incidencias_nuevas.add(new Incidencia("в","вечер",7f,0));
                incidencias_nuevas.add(new Incidencia("н","ночь",10f,0));
                incidencias_nuevas.add(new Incidencia("-","Отсыпной",0f,0));
                incidencias_nuevas.add(new Incidencia("Ур","Учительское разрешение",0f,1));
                incidencias_nuevas.add(new Incidencia("Не","Неоплачиваемый отпуск",0f,0));
                incidencias_nuevas.add(new Incidencia("к","каникулы",0f,0));
                incidencias_nuevas.add(new Incidencia("оп","оплачиваемый отпуск",0f,1));
                incidencias_nuevas.add(new Incidencia("О","Отпуск по болезни",0f,1));
                incidencias_nuevas.add(new Incidencia("Ду","Дублирование сдвиг",0f,1));
                incidencias_nuevas.add(new Incidencia("Ох","Охранять расположены",0f,1));
                incidencias_nuevas.add(new Incidencia("Г","Гвардии физического присутствия",0f,1));
                incidencias_nuevas.add(new Incidencia("Д1","2/3 дня",4.66f,0));
                incidencias_nuevas.add(new Incidencia("Д2","1/2 дня",3.5f,0));
                incidencias_nuevas.add(new Incidencia("Д3","1/3 дня",2.33f,0));
                incidencias_nuevas.add(new Incidencia("Н1","2/3 ночи",6.67f,0));
                incidencias_nuevas.add(new Incidencia("Н2","1/2 ночи",5f,0));
                incidencias_nuevas.add(new Incidencia("Н3","1/3 ночи",3.33f,0));
                incidencias_nuevas.add(new Incidencia("Ст","Стажировка",0f,1));
                incidencias_nuevas.add(new Incidencia("В1","2/3 вечера",4.66f,0));
                incidencias_nuevas.add(new Incidencia("В2","1/2 вечера",3.5f,0));
                incidencias_nuevas.add(new Incidencia("В3","1/3 вечера",2.33f,0));
                incidencias_nuevas.add(new Incidencia("Пп","Предыдущие праздники",0f,0));
                incidencias_nuevas.add(new Incidencia("До","Декретный отпуск",0f,1));
                incidencias_nuevas.add(new Incidencia("Де","День за стаж",0f,0));
                incidencias_nuevas.add(new Incidencia("Зб","Забастовка",0f,0));
                incidencias_nuevas.add(new Incidencia("Вы","Выборы",0f,1));
                incidencias_nuevas.add(new Incidencia("ОО","Отцовство отпуск",0f,1));
                incidencias_nuevas.add(new Incidencia("Со","Семейные обстоятельства",0f,1));
                incidencias_nuevas.add(new Incidencia("Вс","Выпуск союза",0f,1));
                incidencias_nuevas.add(new Incidencia("Св","Свадьба",0f,1));
                incidencias_nuevas.add(new Incidencia("Пе","Переезд",0f,1));
                incidencias_nuevas.add(new Incidencia("Эк","Экспертиза",0f,1));

            } else if (plenguaje.equals("ja")) {
                incidencias_nuevas.add(new Incidencia("フ","フリー",0f,0));
                // This set uses 8.5-hour day and evening shifts, so its partial values differ from
                // the other lists: half of a shift is 4.25 and 2/3 is about 5.66.
                incidencias_nuevas.add(new Incidencia("日","日勤",8.5f,0));
                incidencias_nuevas.add(new Incidencia("準","準夜勤務",8.5f,0));
                incidencias_nuevas.add(new Incidencia("夜","夜勤",10f,0));
                incidencias_nuevas.add(new Incidencia("の","夜の残り",0f,0));
                incidencias_nuevas.add(new Incidencia("準夜","準夜",8.5f,0));
                incidencias_nuevas.add(new Incidencia("深","深夜",8.5f,0));
                incidencias_nuevas.add(new Incidencia("テ","ティーチング許可",0f,1));
                incidencias_nuevas.add(new Incidencia("倒","倒す",0f,0));
                incidencias_nuevas.add(new Incidencia("休","休日",0f,0));
                incidencias_nuevas.add(new Incidencia("有","有給休暇",0f,1));
                incidencias_nuevas.add(new Incidencia("衰","衰退",0f,1));
                incidencias_nuevas.add(new Incidencia("二","二交代",0f,1));
                incidencias_nuevas.add(new Incidencia("ガ","ガード位置",0f,1));
                incidencias_nuevas.add(new Incidencia("ガー","ガード物理的な存在",0f,1));
                incidencias_nuevas.add(new Incidencia("明","明日の半分",4.25f,0));
                incidencias_nuevas.add(new Incidencia("半分","夜の半分",5f,0));
                incidencias_nuevas.add(new Incidencia("ト","トレーニングを許可",0f,1));
                incidencias_nuevas.add(new Incidencia("後3","後期の2/3",5.66f,0));
                incidencias_nuevas.add(new Incidencia("後期","後期の半分",4.25f,0));
                incidencias_nuevas.add(new Incidencia("祝","祝日前年",0f,0));
                incidencias_nuevas.add(new Incidencia("母","母方の低",0f,1));
                incidencias_nuevas.add(new Incidencia("年","年功序列で休みの日",0f,0));
                incidencias_nuevas.add(new Incidencia("ス","ストライク",0f,0));
                incidencias_nuevas.add(new Incidencia("選","選挙のためのパーミッション",0f,1));
                incidencias_nuevas.add(new Incidencia("父","父親の育児休暇",0f,1));
                incidencias_nuevas.add(new Incidencia("家","家族のニーズに向けて出発",0f,1));
                incidencias_nuevas.add(new Incidencia("組","組合のリリースに向けて出発",0f,1));
                incidencias_nuevas.add(new Incidencia("結","結婚許可証",0f,1));
                incidencias_nuevas.add(new Incidencia("移","家を移動するための許可",0f,1));
                incidencias_nuevas.add(new Incidencia("検","検査のためのパーミッション",0f,1));

            } else if (plenguaje.equals("ko")) {
                incidencias_nuevas.add(new Incidencia("무","무료",0f,0));
                incidencias_nuevas.add(new Incidencia("아","아침",7f,0));
                incidencias_nuevas.add(new Incidencia("이","이브닝",7f,0));
                incidencias_nuevas.add(new Incidencia("야","야간",10f,0));
                incidencias_nuevas.add(new Incidencia("밤","밤 다음날",0f,0));
                incidencias_nuevas.add(new Incidencia("교","교육 허가",0f,1));
                incidencias_nuevas.add(new Incidencia("급","무급 휴가",0f,0));
                incidencias_nuevas.add(new Incidencia("휴","휴일",0f,0));
                incidencias_nuevas.add(new Incidencia("유","유료 휴가",0f,1));
                incidencias_nuevas.add(new Incidencia("병","병가",0f,1));
                incidencias_nuevas.add(new Incidencia("더","더블 시프트",0f,1));
                incidencias_nuevas.add(new Incidencia("가","가드 위치",0f,1));
                incidencias_nuevas.add(new Incidencia("육","교육 허가",0f,1));
                // Written with Unicode escapes, which Java turns into ordinary characters at
                // compile time, the same as the literal text on the lines around it.
                incidencias_nuevas.add(new Incidencia("\ub0ae","\ub0ae\uc740 \uc0b0\ubaa8",0f,1));
                incidencias_nuevas.add(new Incidencia("스","스트라이크",0f,0));
                incidencias_nuevas.add(new Incidencia("선","선거 허가",0f,1));
                incidencias_nuevas.add(new Incidencia("친","친자 휴가",0f,1));
                incidencias_nuevas.add(new Incidencia("족","가족의 요구에 대한 권한",0f,1));
                incidencias_nuevas.add(new Incidencia("연","연합 릴리스에 대한 남기기",0f,1));
                incidencias_nuevas.add(new Incidencia("허","허가 결혼",0f,1));
                incidencias_nuevas.add(new Incidencia("동","이동 주택 허가",0f,1));
                incidencias_nuevas.add(new Incidencia("심","심사 허가",0f,1));
            }else if (plenguaje.equals("zh")) {
                incidencias_nuevas.add(new Incidencia("一","一天",0f,0));
                incidencias_nuevas.add(new Incidencia("上","上午",7f,0));
                incidencias_nuevas.add(new Incidencia("下","下午",7f,0));
                incidencias_nuevas.add(new Incidencia("夜","夜",10f,0));
                incidencias_nuevas.add(new Incidencia("班","教学许可证",0f,0));
                incidencias_nuevas.add(new Incidencia("无","无薪休假",0f,1));
                incidencias_nuevas.add(new Incidencia("假","假日",0f,0));
                incidencias_nuevas.add(new Incidencia("带","带薪休假",0f,0));
                incidencias_nuevas.add(new Incidencia("病","病假",0f,1));
                incidencias_nuevas.add(new Incidencia("双","双转移",0f,1));
                incidencias_nuevas.add(new Incidencia("卫","卫队",0f,1));
                incidencias_nuevas.add(new Incidencia("学","学习许可",0f,1));
                incidencias_nuevas.add(new Incidencia("的","的低产妇",0f,1));
                incidencias_nuevas.add(new Incidencia("罢","罢工",0f,1));
                incidencias_nuevas.add(new Incidencia("权","权限选举",0f,0));
                incidencias_nuevas.add(new Incidencia("陪","陪产假",0f,1));
                incidencias_nuevas.add(new Incidencia("家","家庭需要的权限",0f,1));
                incidencias_nuevas.add(new Incidencia("工","工会发布的休假",0f,1));
                incidencias_nuevas.add(new Incidencia("证","证结婚",0f,1));
                incidencias_nuevas.add(new Incidencia("考","考试",0f,1));
            } else{
                incidencias_nuevas.add(new Incidencia("O", "Off",0f,0));
                incidencias_nuevas.add(new Incidencia("D", "Day",7f,0));
                incidencias_nuevas.add(new Incidencia("E", "Evening",7f,0));
                incidencias_nuevas.add(new Incidencia("N", "Night",10f,0));
                incidencias_nuevas.add(new Incidencia("-","Night''s rest",0f,0));
                incidencias_nuevas.add(new Incidencia("TD","Teacher permission",0f,1));
                incidencias_nuevas.add(new Incidencia("UL","Unpaid leave",0f,0));
                incidencias_nuevas.add(new Incidencia("H","Holidays",0f,0));
                incidencias_nuevas.add(new Incidencia("PL","Paid leave",0f,1));
                incidencias_nuevas.add(new Incidencia("ML","Medical leave",0f,1));
                incidencias_nuevas.add(new Incidencia("DS","Double shift",0f,1));
                incidencias_nuevas.add(new Incidencia("G","Guard located",0f,1));
                incidencias_nuevas.add(new Incidencia("GP","Guard physical presence",0f,1));
                incidencias_nuevas.add(new Incidencia("D1","2/3 Day",4.66f,0));
                incidencias_nuevas.add(new Incidencia("D2","1/2 Day",3.5f,0));
                incidencias_nuevas.add(new Incidencia("D3","1/3 Day",2.33f,0));
                incidencias_nuevas.add(new Incidencia("N1","2/3 Night",6.67f,0));
                incidencias_nuevas.add(new Incidencia("N2","1/2 Night",5f,0));
                incidencias_nuevas.add(new Incidencia("N3","1/3 Night",3.33f,0));
                incidencias_nuevas.add(new Incidencia("LP","Learning permission",0f,1));
                incidencias_nuevas.add(new Incidencia("E1","2/3 Evening",4.66f,0));
                incidencias_nuevas.add(new Incidencia("E2","1/2 Evening",3.5f,0));
                incidencias_nuevas.add(new Incidencia("E3","1/3 Evening",2.33f,0));
                incidencias_nuevas.add(new Incidencia("PH","Previous year holidays",0f,0));
                incidencias_nuevas.add(new Incidencia("MV","Maternity leave",0f,1));
                incidencias_nuevas.add(new Incidencia("DA","Days by age",0f,0));
                incidencias_nuevas.add(new Incidencia("S","Strike",0f,0));
                incidencias_nuevas.add(new Incidencia("PE","Permission elections",0f,1));
                incidencias_nuevas.add(new Incidencia("PA","Paternity leave",0f,1));
                incidencias_nuevas.add(new Incidencia("FN","Family needs permission",0f,1));
                incidencias_nuevas.add(new Incidencia("PU","Permission union release",0f,1));
                incidencias_nuevas.add(new Incidencia("PM","Permission for marriage",0f,1));
                incidencias_nuevas.add(new Incidencia("MH","Moving house",0f,1));
                incidencias_nuevas.add(new Incidencia("EL","Examination leave",0f,1));
            }
            // Restarts the colour sequence so the first seeded label always gets the first colour
            // of the rotation.
            n_color=0;
            x_red=0;
            x_green=0;
            x_blue=0;
            // The index i doubles as norden, so the seeded order is the order
            // leeEtiquetasfromDBLocal later reads back.
            for (int i = 0; i < incidencias_nuevas.size(); i++) {
                Incidencia incid=incidencias_nuevas.get(i);
                String color=getNewColor();
                incid.setColor(color);
                // Hours are appended using Java float formatting, for example 4.66 or 0.0, and
                // sumar_anterior as a bare integer.
                FuncGeneBD.runUpDelIns(db, "insert into etiquetas(idetiqueta,descripcion,norden,horas,sumar_anterior,color) values ('" +
                        incid.getEtiqueta() + "','" + incid.getDescripcion() +"'," + i + "," + incid.getHoras() + "," +  incid.getSumar_anterior() + ",'"+color+"')");
            }
        }

    }

    /**
     * Gives every existing label a fresh colour in norden order, starting the sequence from zero.
     * A label list in the same order as a seed list therefore gets the same colours it would have
     * had when seeded.
     */
    public static void RellenaColorEtiqExistentes() {
        String sql="select idetiqueta from etiquetas order by norden";
        Cursor cEtiq = db.rawQuery(sql,
                null);
        n_color=0;
        x_red=0;
        x_green=0;
        x_blue=0;
        if (cEtiq.moveToFirst()) {
            do {
                String etiqueta=cEtiq.getString(cEtiq.getColumnIndexOrThrow("idetiqueta"));
                String color=getNewColor();
                // Each update is keyed by idetiqueta, so if several labels share an id, all of
                // them end up with the colour of the last one processed.
                FuncGeneBD.runUpDelIns(db,"update etiquetas set color='"+color+"' where idetiqueta='"+etiqueta+"'");
            } while (cEtiq.moveToNext());
        }
        cEtiq.close();
    }

    /**
     * Each call raises one channel by 10 in the rotation green, blue, red (n_color mod 3 = 1, 2,
     * 0) and maps it as (15*x+105) mod 256. For example, call 1 gives green 255 with red and blue
     * 105; call 2 adds blue 255; call 3 adds red 255; call 4 turns green to 149. Alpha is fixed at
     * 200.
     */
    private static String getNewColor () {
        n_color++;
        if ((n_color%3)==0) x_red+=10;
        if ((n_color%3)==1) x_green+=10;
        if ((n_color%3)==2) x_blue+=10;

        // After the first cycle, the next step in a channel gives 15*20+105 = 405, outside the 0-255
        // byte that Color.argb packs each channel into, so the value wraps round modulo 256 (149).
        int red=(15*x_red+105)%256;
        int green=(15*x_green+105)%256;
        int blue=(15*x_blue+105)%256;
        String col=FuncGeneBD.convertIntToRGB(Color.argb(200, red, green,blue));
        return col;
    }


    /**
     * Deletes every day from pfdesde to pfhasta inclusive under the user's diasturno node. The
     * loop sets every day in the range to null, overwriting whatever
     * creaHashmapTurnoParaActualizar put under the same yyyy/MM/dd keys, and Firebase's
     * updateChildren removes any path whose value is null. Nothing happens without a signed-in
     * user or when pfdesde is after pfhasta.
     */
    public static void BorraTurnoFirebase(Date pfdesde, Date pfhasta){
        if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
            String iduser = FirebaseAuth.getInstance().getCurrentUser().getUid();
            DatabaseReference dr = FirebaseDatabase.getInstance().getReference().
                    child("users").child(iduser).child("diasturno");

            // creamos un hashmap con los dias que queremos que se actualicen.
            HashMap<String, Object> hm_dias_turno = creaHashmapTurnoParaActualizar(pfdesde,pfhasta);
            // The equals test lets the last day through, making the range inclusive; pfdesde is a
            // local reference moved on one day per step.
            while (pfdesde.before(pfhasta) || pfdesde.equals(pfhasta)) {

                hm_dias_turno.put(FuncGeneBD.DatetoStr("yyyy/MM/dd", pfdesde),null);
                pfdesde = FuncGeneBD.DateAdd(pfdesde, 1);
            }
            // Slash-separated keys act as deep paths, so only the listed days change and other
            // days in the same month stay as they are.
            dr.updateChildren(hm_dias_turno);
        }
    }
    /**
     * Sends a caller-built map of path keys to values under diasturno: null values delete their
     * path, other values replace it, and paths not listed are left alone.
     */
    public static void ActualizaListaFechasFirebase(HashMap<String, Object> ppHmFechas) {
        if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
            String iduser = FirebaseAuth.getInstance().getCurrentUser().getUid();
            DatabaseReference dr = FirebaseDatabase.getInstance().getReference().
                    child("users").child(iduser).child("diasturno");
            dr.updateChildren(ppHmFechas);
        }
    }

    /**
     * Debug output to standard out; entries whose value is not a Dia are skipped.
     */
    public static void printHashmapDia(HashMap<String, Object> pHm) {
        // iterating over enhanced for loop
        for (String elemento : pHm.keySet()) {
            if (pHm.get(elemento) instanceof Dia) {
                System.out.println("Dia: " + elemento + " Turno:" + ((Dia) pHm.get(elemento)).turno + ":Cambio:" + ((Dia) pHm.get(elemento)).cambio);
            }
        }
    }

    /**
     * Brings the remote days from pfdesde to pfhasta inclusive in line with the local data. Days
     * that have a local original or change are sent as their Dia map. Days with neither get null,
     * so updateChildren deletes them remotely.
     */
    public static void ActualizaTurnoFirebase(Date pfdesde, Date pfhasta) {
        if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
            String iduser = FirebaseAuth.getInstance().getCurrentUser().getUid();
            DatabaseReference dr = FirebaseDatabase.getInstance().getReference().
                    child("users").child(iduser).child("diasturno");

            // creamos un hashmap con los dias que queremos que se actualicen.
            HashMap<String, Object> hm_dias_actualizar = creaHashmapTurnoParaActualizar(pfdesde,pfhasta);

            while (pfdesde.before(pfhasta) || pfdesde.equals(pfhasta)) {
                // The null check keeps the local entries; only days missing from the map are
                // added, as deletions.
                if (hm_dias_actualizar.get(FuncGeneBD.DatetoStr("yyyy/MM/dd", pfdesde))==null) {
                    hm_dias_actualizar.put(FuncGeneBD.DatetoStr("yyyy/MM/dd", pfdesde), null);
                }

                pfdesde = FuncGeneBD.DateAdd(pfdesde, 1);
            }
            dr.updateChildren(hm_dias_actualizar);
        }
    }

    /**
     * Prints each key, then recurses into nested maps, such as the year, month, day tree from
     * creaHashmapTurno; for a value of any other type, only its key is printed.
     */
    public static void printHashmapRecur(HashMap<String, Object> pHm) {
        // iterating over enhanced for loop
        for (String elemento : pHm.keySet()) {
            System.out.println("Key: " + elemento);
            if (pHm.get(elemento) instanceof HashMap) {
                printHashmapRecur((HashMap<String,Object>) pHm.get(elemento));
            } else if (pHm.get(elemento) instanceof String) {
                System.out.println(" Value: " + pHm.get(elemento));
            } else if (pHm.get(elemento) instanceof Long) {
                System.out.println(pHm.get(elemento));
            } else if (pHm.get(elemento) instanceof Dia) {
                System.out.println(((Dia)pHm.get(elemento)).turno + ":" + ((Dia)pHm.get(elemento)).cambio);
            }
        }
    }
    /**
     * Builds a flat map from yyyy/MM/dd keys to Dia maps for the range. Originals are read first
     * with type 0. Then, for each date that has changes, the change with the highest idcambio
     * supplies the label with type 1, overwriting the original under the same key.
     */
    public static HashMap <String, Object> creaHashmapTurnoParaActualizar(Date pdesde, Date phasta) {
        HashMap<String, Object> hm_dias_turno= new HashMap<String, Object>();

        String etiqueta,fechaTurno;
        // Dates are compared as yyyy-MM-dd text, which sorts in calendar order, so between selects
        // the range with both ends included.
        String sqlTurnos="SELECT fecha,etiqueta,horas_dia FROM dias_turno_orig where idturno=" + idturno  +
                " and fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", pdesde) + "' and '" +
                FuncGeneBD.DatetoStr("yyyy-MM-dd", phasta ) + "'";
        Cursor ctur = db.rawQuery(sqlTurnos, null);
        if (ctur.moveToFirst()) {
            do {
                etiqueta = ctur.getString(ctur.getColumnIndexOrThrow("etiqueta"));
                fechaTurno = ctur.getString(ctur.getColumnIndexOrThrow("fecha"));

                // fecha is stored as yyyy-MM-dd; the three fixed-position substrings rebuild it
                // with slashes so the key becomes a year/month/day path in Firebase.
                hm_dias_turno.put(fechaTurno.substring(0, 4) + "/" + fechaTurno.substring(5, 7) + "/" + fechaTurno.substring(8, 10), new Dia(etiqueta,0).toMap());

            } while (ctur.moveToNext());
        }
        ctur.close();

        sqlTurnos="SELECT distinct fecha FROM cambiosturno where idturno=" + idturno  +
                " and fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", pdesde) + "' and '" +
                FuncGeneBD.DatetoStr("yyyy-MM-dd", phasta ) + "'";
        ctur = db.rawQuery(sqlTurnos, null);

        if (ctur.moveToFirst()) {
            do {
                fechaTurno = ctur.getString(ctur.getColumnIndexOrThrow("fecha"));

                // With several changes on one day, only the one with the highest idcambio is used.
                String idultcambio=FuncGeneBD.runSelect(db,"select max(idcambio) from cambiosturno where idturno=" + idturno +
                        " and fecha='" + fechaTurno + "'");
                // When runSelect gives null, the day keeps its original entry, if it has one.
                if  (idultcambio!=null){
                    // The label is fetched by idcambio alone, which identifies the row found just
                    // above.
                    etiqueta = FuncGeneBD.runSelect(db,"select etiqueta from cambiosturno where idcambio=" + idultcambio);

                    hm_dias_turno.put(fechaTurno.substring(0, 4) + "/" + fechaTurno.substring(5, 7) + "/" + fechaTurno.substring(8, 10), new Dia(etiqueta,1).toMap());
                }
            } while (ctur.moveToNext());
        }
        ctur.close();

        return hm_dias_turno;
    }

    /**
     * Envia a Firebase el turno desde el mes anterior hasta diez años después, sustituyendo
     * todo lo que hubiera guardado en diasturno.
     * @param pctx context
     * @param mostrarprogreso si se muestra un dialogo de progreso mientras se envia
     */
    public static void EnviaTodoElTurnoFirebaseBorrando(Context pctx, boolean mostrarprogreso) {

        // The dialog is always created, but it is only configured and shown when mostrarprogreso
        // is true.
        final ProgressDialog progress =new ProgressDialog(pctx);
        if (mostrarprogreso) {
            progress.setMessage(pctx.getString(R.string.main_cargando));
            progress.setCancelable(true);
        }
        // Without a signed-in user nothing is sent and the dialog never appears.
        if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
            String iduser = FirebaseAuth.getInstance().getCurrentUser().getUid();
            DatabaseReference dr = FirebaseDatabase.getInstance().getReference().child("users").child(iduser);

            // Gives the first day of the previous month; month and year both come from the date
            // one month back, so in January both roll back to the year before.
            Date fdesde=FuncGeneBD.CreaFecha(1, FuncGeneBD.GetMes(FuncGeneBD.AddMonts(new Date(), -1)), FuncGeneBD.GetYear(FuncGeneBD.AddMonts(new Date(), -1)));
            // 3650 days is roughly ten years ahead of fdesde.
            Date fhasta=FuncGeneBD.DateAdd(fdesde,3650);
            if (mostrarprogreso) {
                progress.show();
            }
            // setValue replaces the whole diasturno node, so days outside the range and anything
            // else stored there are removed.
            dr.child("diasturno").setValue(creaHashmapTurno(fdesde,fhasta), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        // The outcome is only printed to standard out; the caller gets no result,
                        // and the callback runs after this method has returned.
                        System.out.println("Data saved correctly");
                    } else {
                        System.out.println("Data could not be saved " + databaseError.getMessage());
                    }
                    // The dialog is dismissed on both success and failure.
                    if (mostrarprogreso) {
                        progress.dismiss();
                    }
                }
            });

        }
    }



    /**
     * Runs the same queries with the same precedence as creaHashmapTurnoParaActualizar. Instead of
     * a flat map, it builds a nested tree of year, month and day maps holding Dia objects, through
     * guardaFechaEnHashmap, the shape setValue writes as the whole node.
     */
    public static HashMap <String, Object> creaHashmapTurno(Date pdesde, Date phasta) {
        HashMap<String, Object> hm_dias_turno= new HashMap<String, Object>();

        String etiqueta,fechaTurno;
        String sqlTurnos="SELECT fecha,etiqueta,horas_dia FROM dias_turno_orig where idturno=" + idturno  +
                " and fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", pdesde) + "' and '" +
                FuncGeneBD.DatetoStr("yyyy-MM-dd", phasta ) + "'";
        Cursor ctur = db.rawQuery(sqlTurnos, null);
        if (ctur.moveToFirst()) {
            do {
                etiqueta = ctur.getString(ctur.getColumnIndexOrThrow("etiqueta"));
                fechaTurno = ctur.getString(ctur.getColumnIndexOrThrow("fecha"));
                guardaFechaEnHashmap(hm_dias_turno,fechaTurno,etiqueta,0);
            } while (ctur.moveToNext());
        }
        ctur.close();

        sqlTurnos="SELECT distinct fecha FROM cambiosturno where idturno=" + idturno  +
                " and fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", pdesde) + "' and '" +
                FuncGeneBD.DatetoStr("yyyy-MM-dd", phasta ) + "'";
        ctur = db.rawQuery(sqlTurnos, null);

        if (ctur.moveToFirst()) {
            do {
                fechaTurno = ctur.getString(ctur.getColumnIndexOrThrow("fecha"));

                String idultcambio=FuncGeneBD.runSelect(db,"select max(idcambio) from cambiosturno where idturno=" + idturno +
                        " and fecha='" + fechaTurno + "'");
                if  (idultcambio!=null){
                    etiqueta = FuncGeneBD.runSelect(db,"select etiqueta from cambiosturno where idcambio=" + idultcambio);
                    // Changes are stored after all originals, so a change replaces the original in
                    // its day map.
                    guardaFechaEnHashmap(hm_dias_turno,fechaTurno,etiqueta,1);

                }
            } while (ctur.moveToNext());
        }
        ctur.close();

        return hm_dias_turno;
    }

    /**
     * Guarda la fecha, la etiqueta y si lo que envia es un turno o un cambio  al hashmap
     * @param phm   hashmap
     * @param pFecha fecha
     * @param petiq   etiqueta a guardar
     * @param ptipo  indicarte de si lo que conincide es un turno u original (0) o un cambio (1)
     */
    private static void guardaFechaEnHashmap(HashMap phm, String pFecha, String petiq, int ptipo) {
        // Splits the yyyy-MM-dd text by fixed positions into year, month and day keys, creates any
        // missing level, and puts a new Dia at the bottom. Because put replaces an existing day,
        // the last call for a date decides its value. Values at the year and month levels must be
        // HashMaps, as the casts below require.
        String anyo=pFecha.substring(0, 4);
        String mes=pFecha.substring(5, 7);
        String dia=pFecha.substring(8, 10);
        // First date seen for this year: the month and day maps are built together.
        if (phm.get(anyo)==null) {
            HashMap<String, Object> hm_mes= new HashMap<String, Object>();
            HashMap<String, Object> hm_dia= new HashMap<String, Object>();
            hm_dia.put(dia, new Dia(petiq,ptipo));
            hm_mes.put(mes, hm_dia);
            phm.put(anyo,hm_mes);
        } else {
            HashMap<String, Object> hm_mes= (HashMap<String, Object>)phm.get(anyo);
            if (hm_mes.get(mes)==null){
                HashMap<String, Object> hm_dia= new HashMap<String, Object>();
                hm_dia.put(dia, new Dia(petiq,ptipo));
                hm_mes.put(mes, hm_dia);
            } else {
                // Month already present: only the day entry is set.
                HashMap<String, Object> hm_dia= (HashMap<String, Object>) hm_mes.get(mes);
                hm_dia.put(dia, new Dia(petiq,ptipo));
            }
        }
    }

    /**
     * Borra en Firebase los días antiguos: los años anteriores al del mes pasado y, de ese año,
     * los meses hasta el mes pasado incluido.
     */
    public static void BorraTurnoAntiguoEnFirebase() {
        // Two nested single-value reads, then one update, so the deletion runs only after both key
        // lists are known. If the outer read is cancelled, nothing is deleted.
        if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
            final String iduser = FirebaseAuth.getInstance().getCurrentUser().getUid();

            // The first day of the current month moved back one month is the first day of last
            // month. Example: in January, anyoactual is last year, mesAnterior is 12 and
            // anyoAnterior is the year before that, so all of last year and every earlier year are
            // deleted.
            Date fborrar=FuncGeneBD.AddMonts(FuncGeneBD.CreaFecha(1, FuncGeneBD.GetMes(new Date()), FuncGeneBD.GetYear(new Date())),-1);
            final  String  anyoactual = String.valueOf(FuncGeneBD.GetYear(fborrar));
            final  String  anyoAnterior = String.valueOf(FuncGeneBD.GetYear(fborrar) - 1);
            // Zero-padded to two digits to match the month keys and keep text order equal to
            // numeric order, so 09 sorts before 10.
            final  String  mesAnterior = String.format("%02d", FuncGeneBD.GetMes(fborrar));
            final HashMap hm_borrar = new HashMap<String,Object>();
            // Borramos los años anteriores al actual
            FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("diasturno").orderByKey().endAt(anyoAnterior).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // endAt on keys returns the years up to anyoAnterior inclusive;
                            // four-digit year keys sort as text in numeric order.
                            if (dataSnapshot.getValue() != null) {
                                HashMap<String,HashMap> hm_a = (HashMap) dataSnapshot.getValue();

                                for(String key : hm_a.keySet()){
                                    // A year key with a null value deletes that whole year subtree
                                    // in the update that follows.
                                    hm_borrar.put("/" + key + "/", null);
                                }
                            }
                            // Después los meses del año actual hasta el mes anterior incluido
                            FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("diasturno").child(anyoactual).orderByKey().
                                    endAt(mesAnterior).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // The update is sent whether or not the month query returns
                                    // data, so the old-year paths collected above go too.
                                    if (dataSnapshot.getValue() != null) {
                                        HashMap<String,HashMap> hm_a = (HashMap) dataSnapshot.getValue();

                                        for(String key : hm_a.keySet()){
                                            // Month paths sit under anyoactual, so this deletes
                                            // that year's months up to mesAnterior inclusive.
                                            hm_borrar.put("/" + anyoactual + "/" + key + "/", null);
                                        }
                                    }
                                    // Year and month deletions go in one updateChildren call, so
                                    // Firebase applies them together.
                                    FirebaseDatabase.getInstance().getReference().child("users").child(iduser).child("diasturno"). updateChildren(hm_borrar, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                            if (databaseError == null) {
                                                System.out.println("Data saved correctly");
                                            } else {
                                                System.out.println("Data could not be saved " + databaseError.getMessage());
                                            }
                                        }
                                    });
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // A failed month read is only printed; the year deletions
                                    // collected so far are not sent.
                                    System.out.println(databaseError.toException());
                                }
                            });
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            System.out.println(databaseError.toException());
                        }
                    });
        }
    }

    /**
     * Opens a chat with numeroMovil through a send-to intent on an smsto URI, limited by
     * setPackage to one fixed app package. If that app is not installed, startActivity throws
     * ActivityNotFoundException and a message is shown instead.
     */
    public static void enviarWhatsapp(Context pcontext, String numeroMovil) {
        Uri uri = Uri.parse("smsto:"+numeroMovil);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        i.setPackage("com.whatsapp");
        try {
            pcontext.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            FuncGeneBD.ponerMensaje(pcontext,pcontext.getString(R.string.gruposvisuplanilla_nowhatsapp));
        }
    }

    /**
     * Row 3 of constantes holds the stored account e-mail, written by actualizaBDUser.
     */
    public static String getUserBDFirebase(){

        return FuncGeneBD.runSelect(db, "select valor from constantes where idcte=3");
    }

    /**
     * Row 4 holds the password in the form produced by FuncGeneBD.encriptar; desencriptar is
     * applied only when a value exists, and null is returned as is.
     */
    public static String getPasswordBDFirebase(){
        String password=FuncGeneBD.runSelect(db, "select valor from constantes where idcte=4");
        if (password==null) return password;
        else return FuncGeneBD.desencriptar(password);
    }

    /**
     * Writes rows 3 and 4 of constantes: each is inserted when its select gives null and updated
     * otherwise.
     */
    public static void  actualizaBDUser(String pusuario, String ppassword) {
        // guardamos en la bd al usuario y contraseña de firebase
        String usuario = String.valueOf(pusuario).replace("'", "''");
        // Apostrophes in the user were doubled just above so the value fits inside the
        // single-quoted SQL literal; String.valueOf turns a null user into the text null.
        if (FuncGeneBD.runSelect(db, "select valor from constantes where idcte=3")==null) {
            FuncGeneBD.runUpDelIns(db, "insert into constantes(idcte,nombre,valor) values (3,'email','" + usuario + "')");
        } else{
            FuncGeneBD.runUpDelIns(db, "update constantes set valor='" +  usuario + "' where idcte=3");
        }

        String existepwd=FuncGeneBD.runSelect(db, "select valor from constantes where idcte=4");
        if (existepwd==null) {
            // Only encriptar's form of the password is stored, and getPasswordBDFirebase reverses
            // it when reading.
            FuncGeneBD.runUpDelIns(db, "insert into constantes(idcte,nombre,valor) values (4,'password','" + FuncGeneBD.encriptar(ppassword) + "')");
        } else{
            FuncGeneBD.runUpDelIns(db, "update constantes set valor='" +  FuncGeneBD.encriptar(ppassword) + "' where idcte=4");
        }

    }

    /**
     * Runs pmetodo once a Firebase user exists. If a user is already signed in, it runs at once on
     * the calling thread. Otherwise the method signs in with the stored credentials and runs
     * pmetodo only in the success callback, so missing credentials or a failed sign-in mean
     * pmetodo never runs, and no error reaches the caller.
     */
    public static void  conectaFirebaseUsuBD(final Callable<Void> pmetodo) {
        FirebaseAuth firebaseAuth=FirebaseAuth.getInstance();



        if (firebaseAuth.getCurrentUser() == null) {
            // Hacemos el signin contra firebase
            String email=getUserBDFirebase();
            String password=getPasswordBDFirebase();
            if (email!=null && password!=null) {
                firebaseAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    System.out.println("signInWithEmail:success");
                                    try {
                                        // Exceptions from pmetodo are printed and swallowed here
                                        // and in the branch below, so callers cannot tell whether
                                        // it completed.
                                        pmetodo.call();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }
                        });
            }
        } else{
            try {
                pmetodo.call();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the dialog once per database: row 10 of constantes is inserted before the dialog is
     * built, so later calls find the row and do nothing.
     */
    public static void crearDisplayPublicidadGrupos(Context contexto) {
        if (FuncGeneBD.runSelect(db, "select  valor from constantes where idcte=10")==null) {
            FuncGeneBD.runUpDelIns(db, "insert into constantes(idcte,nombre,valor) values (10,'Publigrupos','1')");
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.publigrupos);
            dialog.setCancelable(true);
            // The text, the image and the button each just cancel the dialog.
            TextView tv_publiinvitar=(TextView) dialog.findViewById(R.id.tv_publi);
            tv_publiinvitar.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick (View v){
                        dialog.cancel();
                    }

                    });
            ImageView iv_anillo=(ImageView) dialog.findViewById(R.id.iv_publigrupos);
            iv_anillo.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick (View v){
                    dialog.cancel();
                }

            });
            Button bt_aceptar=(Button) dialog.findViewById(R.id.bt_aceptar);
            bt_aceptar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick (View v){
                    dialog.cancel();
                }

            });
            dialog.show();

        }

    }

    /**
     * Signs in with the stored credentials even when a user is already signed in. On success it
     * sends the whole shift with EnviaTodoElTurnoFirebaseBorrando, replacing diasturno without a
     * progress dialog. Nothing happens when no e-mail is stored.
     */
    public static void signInFirebaseConDatosBDyEnviaTurno(final Activity pctx) {
        String email=DatosCompartidos.getUserBDFirebase();
        String pwd=DatosCompartidos.getPasswordBDFirebase();

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (email!=null) {
            // Hacemos el signin contra firebase
            firebaseAuth.signInWithEmailAndPassword(email, pwd)
                    .addOnCompleteListener(pctx, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            // The listener is registered against pctx, and Google Play services
                            // removes such a listener when the activity stops, so the upload does
                            // not start if sign-in completes after that.
                            if (task.isSuccessful()) {
                                System.out.println("Sign correcto");
                                DatosCompartidos.EnviaTodoElTurnoFirebaseBorrando(pctx, false);
                            }
                        }
                    });
        }
    }



}
