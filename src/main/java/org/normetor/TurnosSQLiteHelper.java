package org.normetor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Base de datos local del turno (dbturnos.sqlite). onCreate crea las tablas; las columnas y
 * tablas posteriores (color, notas) las anyade DatosCompartidos.ActualizaBD.
 */
public class TurnosSQLiteHelper extends SQLiteOpenHelper {

	public TurnosSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	/**
	 * Crea la base de datos si no existe todavia.
	 */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table turnos (idturno integer primary key, nombre varchar(50))");
		db.execSQL("create table constantes (idcte integer primary key, nombre varchar(50), valor varchar(100))");
		db.execSQL("create table etiquetas (idetiqueta varchar(10) primary key, descripcion varchar(100), norden integer,"
				+ " horas real, diurno_noct integer, sumar_anterior integer default 0)");
		db.execSQL("create table dias_turno_orig (iddia INTEGER PRIMARY KEY AUTOINCREMENT, idturno integer, fecha date,"
				+ " etiqueta varchar(10), horas_dia real)");
		db.execSQL("create index i1dias_turno_orig on dias_turno_orig (fecha)");
		db.execSQL("create table cambiosturno (idcambio INTEGER PRIMARY KEY AUTOINCREMENT, idturno integer,"
				+ " fechahoracambio varchar(19), fecha date, etiqueta varchar(10), horas_cambio real,"
				+ " sumar_anterior integer default 0, observacion varchar(100))");
		db.execSQL("create index i1cambiosturno on cambiosturno (fecha)");
		db.execSQL("create table festivos (fecha date primary key)");
		db.execSQL("create table ciclos (idturno integer, nsemana integer, turnos_semana varchar(100))");
		db.execSQL("create table horas_teor_anuales (idturno integer, anyo integer, horas real)");
		// La fecha de instalacion (encriptada) se guarda despues con un update sobre esta fila
		db.execSQL("insert into constantes(idcte,nombre,valor) values (2,'fechainicial',null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// ActualizaBD hace los cambios de esquema
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// Algunas pantallas abren la base de datos con la version 4: se usa tal como esta
	}
}
