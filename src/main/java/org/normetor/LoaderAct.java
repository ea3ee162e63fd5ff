/*
 * Starts the app: onCreate copies display settings from the default shared preferences into static
 * fields of DatosCompartidos, filling locale-based defaults on a first run. It then builds the
 * SQLite helper and, on Android 13 and later, asks for notification permission before continuing
 * through Arrancar. A first run goes to LoadingTaskPrimeravez, which builds and seeds the database
 * off the main thread; later runs go to ArranqueNormal, which opens the existing database. Both
 * paths normally end by opening MainActivity and finishing this activity. An expiry check compares
 * a stored encrypted start date, kept in the database or in the .lic file in Downloads, with
 * today.
 */
package org.normetor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class LoaderAct extends Activity {

	/**
	 * Set in onCreate from the preferences and read by Arrancar to choose between first-run
	 * loading and a normal start.
	 */
	boolean primeraEjecucion = false;
	
	/**
	 * Request codes let onRequestPermissionsResult tell apart which permission prompt is
	 * answering.
	 */
	private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 0;
	private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

	private static final int PERMISSION_REQUEST_POST_NOTIFICATIONS = 2;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
	 */
	private final long ONE_DAY = 86400000L;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader);
								
		// Firebase only accepts this setting before the database instance is used for anything
		// else, so it comes first.
		FirebaseDatabase.getInstance().setPersistenceEnabled(true);
		
		DatosCompartidos.nombrePaqueteActual = this.getPackageName();

		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty string here means no format was ever saved, which the first-run test below
		// relies on.
		DatosCompartidos.formatDate = preferencias.getString("formatdate", "");
		
		
		// An empty date format is taken as the sign of a first run, and so is "primeravez", which is
		// saved with the date format just below and cleared only once the first-run loading ends.
		if (DatosCompartidos.formatDate.equals("") || preferencias.getBoolean("primeravez", false))
		{
			
			primeraEjecucion = true;
		
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putBoolean("primeravez", true);
					
			// en-US gets month first, Korean, Chinese and Japanese get year first, and every other
			// locale, en-GB included, falls to day first. For example, de-DE stores dd/MM/yyyy.
			// commit writes synchronously, so the value is on disk before loading starts.
			if (Locale.getDefault().getLanguage().equals("en")  && Locale.getDefault().getCountry().equals("US")) 
			{
				editor.putString("formatdate", "MM/dd/yyyy");
				editor.commit();
				DatosCompartidos.formatDate = "MM/dd/yyyy";
			}
			else if (Locale.getDefault().getLanguage().equals("ko") || Locale.getDefault().getLanguage().equals("zh") || Locale.getDefault().getLanguage().equals("ja") || Locale.getDefault().getLanguage().equals("ko") )
			{
				editor.putString("formatdate", "yyyy-MM-dd");
				editor.commit();
				DatosCompartidos.formatDate = "yyyy-MM-dd";
			}
			else
			{
				editor.putString("formatdate", "dd/MM/yyyy");
				editor.commit();
				DatosCompartidos.formatDate = "dd/MM/yyyy";
			}
		}
		
		// The first day is stored as a string and parsed, so a non-numeric stored value would make
		// parseInt throw. "0" means never set.
		String strfirstdayofweek = preferencias.getString("firstday", "0");
		DatosCompartidos.firstdayofweek = Integer.parseInt(strfirstdayofweek);
		
		if (DatosCompartidos.firstdayofweek == 0)
		{
			SharedPreferences.Editor editor = preferencias.edit();

			// ja, ko, zh and en-US get 1; every other locale gets 2. The chosen value is saved so
			// this branch runs only once.
			if (Locale.getDefault().getLanguage().equals("ja") ||
					Locale.getDefault().getLanguage().equals("ko") ||
					Locale.getDefault().getLanguage().equals("zh") ||
					(Locale.getDefault().getLanguage().equals("en")  && Locale.getDefault().getCountry().equals("US")))
			{
				editor.putString("firstday", "1");
				editor.commit();
				DatosCompartidos.firstdayofweek = 1;
			}
			else
			{
				editor.putString("firstday", "2");
				editor.commit();
				DatosCompartidos.firstdayofweek = 2;
			}

		}
		
		DatosCompartidos.showfestivos = preferencias.getBoolean("showfest", true);

		
		String strbackground = preferencias.getString("background", "0");
		// As with the first day, 0 stands for never set and is replaced by 1 and saved.
		DatosCompartidos.background = Integer.parseInt(strbackground);
		
		if (DatosCompartidos.background == 0)
		{
			SharedPreferences.Editor editor = preferencias.edit();

			editor.putString("background", "1");
			editor.commit();
			DatosCompartidos.background = 1;
		}

		// In the free package, finding the pro package installed turns groups off for this run.
		if (this.getPackageName().equals(DatosCompartidos.nombrePaqueteFree))	// FREE version
		{
			if (FuncGeneBD.isAppInstalled(this, DatosCompartidos.nombrePaquetePro))
			{
				DatosCompartidos.activoGrupos = false;
			}

				
		}
		
		// Only builds the helper; the database itself is opened or created later, by
		// ArranqueNormal or the loading task.
		DatosCompartidos.usdbh = new TurnosSQLiteHelper(this, "dbturnos.sqlite", null, 5);
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			// If the prompt is shown, startup waits for onRequestPermissionsResult, which calls
			// Arrancar whether or not the permission was granted.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_POST_NOTIFICATIONS);
			} else
			{
				Arrancar();
			}
		}
		else
		{
			Arrancar();
		}


	}
	
	
	
	private void Arrancar()
	{
		
		if (primeraEjecucion)
		{
			new LoadingTaskPrimeravez(this).execute();
		}
		else
		{
			ArranqueNormal();
		}
		
	}

	/**
	 * 
	 * Pregunta si queremos importar los turnos de la version gratuita
	 * 
	 */
	
	
	private void ImportarDatosDelFree()
	{

		
		// Yes sends a broadcast and imports after a delay; No runs the ordinary first-run loading
		// instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirmacion));

		builder.setMessage(getString(R.string.main_importfree));
		builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which)
			{
		
				Intent intent = new Intent();
				intent.setAction("org.normetor.exportar");
				LoaderAct.this.sendBroadcast(intent);

				// The Handler is made inside a click callback, so it binds to the main thread, and
				// the runnable below runs there 1.5 s after the broadcast. Nothing here waits for
				// a reply to the broadcast; only the delay separates the two.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
			
						try {
							DatosCompartidos.usdbh.createDataBase();

							DatosCompartidos.db = DatosCompartidos.usdbh.getWritableDatabase();

							FuncGeneBD.importFile();
							
							DatosCompartidos.ActualizaBD();
							
							// primeravez is cleared only after the import and schema update
							// succeed, so a failure before this line leaves the next launch in
							// first-run mode.
							PreferenceManager.getDefaultSharedPreferences(LoaderAct.this).edit().putBoolean("primeravez", false).commit();
	
							String user = DatosCompartidos.getUserBDFirebase();
							String password = DatosCompartidos.getPasswordBDFirebase();
							
							// With no stored user the Firebase upload is skipped. Whether sign-in
							// succeeds or fails, startup continues through ArranqueNormal.
							if (user!=null) {
								FirebaseAuth mAuth = FirebaseAuth.getInstance();
								mAuth.signInWithEmailAndPassword(user, password)
										.addOnCompleteListener(LoaderAct.this, new OnCompleteListener<AuthResult>() {
											@Override
											public void onComplete(@NonNull Task<AuthResult> task) {
												if (task.isSuccessful())
												{
													System.out.println("pasaakkkk");
													DatosCompartidos.EnviaTodoElTurnoFirebaseBorrando(LoaderAct.this,false);
													ArranqueNormal();
												}
												else
												{
													System.out.println("Error autenticando");
													ArranqueNormal();
												}
											}
										});
							}
							else {
								ArranqueNormal();

							}
							
						}
						catch (IOException e) {
							throw new Error("Unable to create database");
						}
															
					}
				}, 1500L);

			

				// Runs at once, before the delayed import, so the dialog closes while the import
				// is still pending.
				dialog.cancel();					
			}
		});

		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which)
			{
		
				dialog.cancel();					
				new LoadingTaskPrimeravez(LoaderAct.this).execute();
			}
		});
		builder.create();
		builder.show();
		
		 
    }
	
	
	private void ArranqueNormal()
	{
		 
		// If the database cannot be opened, one attempt is made to create it. If it is still null,
		// the user gets a message and the activity ends.
		DatosCompartidos.db = DatosCompartidos.usdbh.getWritableDatabase();

		if(DatosCompartidos.db == null)
		{
			
			try {
				DatosCompartidos.usdbh.createDataBase();
				
				DatosCompartidos.db = DatosCompartidos.usdbh.getWritableDatabase();
			
				
	        }
			catch (Exception e) {
	        	System.out.println(e.getMessage());
	        }
	        
	    }
	
		
				
		if(DatosCompartidos.db != null)
		{
			
	        // Turno 1 is the one inserted by first-run loading, so it is the default selection.
	        DatosCompartidos.idturno = 1;
	        
	        DatosCompartidos.leeEtiquetasfromDBLocal();
	        
	        ChequearSiExpiradoDB();
	        
	        if (DatosCompartidos.expirado)
	        {
	        	DatosCompartidos.activoGrupos = false;
	        }
	        
	        
	        // finish() takes the loader off the back stack, so Back from MainActivity does not
	        // return here.
	        startActivity(new Intent(LoaderAct.this, MainActivity.class));
			finish();	


	  } 
	  else {
		  
		  FuncGeneBD.ponerMensajeYTerminar(this, "Cannot open database");	
	  }
		
		
	}
	
	
	public void ChequearSiExpirado()
	{


		final Date currdate = new Date();
		// Before the date built here, the check does nothing. After it, a missing or empty file
		// counts as expired.
		final Date expiredate = FuncGeneBD.CreaFecha(30,06,2014);
		
		long dif;
		 
		if (currdate.getTime() > expiredate.getTime())
		{
		
		
			String fichero = LeeFichero();
			
			
			if (fichero.equals(""))
			{
				DatosCompartidos.expirado = true;    // No hay fichero
			}
			else
			{
				final String sfechainicial = FuncGeneBD.desencriptar(fichero);
				final Date fechainicial = FuncGeneBD.StrtoDate("yyyy-MM-dd", sfechainicial);
				
				 // Whole days since the stored date, truncated: 365 days and 23 hours gives 365,
				 // not expired; 366 days gives 366, expired. expirado is only ever set to true
				 // here, never reset.
				 dif =  currdate.getTime() - fechainicial.getTime();
			   	 dif = dif / (1000 * 60 * 60 * 24);
			   
			   	 if (dif > 365)
			   	 {
			   		 DatosCompartidos.expirado = true;
			   	 }				
			}			
		}
		 
	}
	
	public void ChequearSiExpiradoDB()
	{


		final Date currdate = new Date();


		long dif;
		String valor;
		String sql;
		
		// A null value means no start date is stored yet. Today's date is then encrypted and
		// saved, so the 365-day count starts at this first check.
		valor = FuncGeneBD.runSelect(DatosCompartidos.db, "SELECT valor from constantes where idcte=2");
			
			
		if (valor == null)
		{
		
			final String sfechainicial = FuncGeneBD.encriptar(FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date()));
			sql = "update constantes set valor='" + sfechainicial + "'where idcte=2";

			FuncGeneBD.runUpDelIns(DatosCompartidos.db, sql);

		}
		else
		{
			final String sfechainicial = FuncGeneBD.desencriptar(valor);

			final Date fechainicial = FuncGeneBD.StrtoDate("yyyy-MM-dd", sfechainicial);

			dif =  currdate.getTime() - fechainicial.getTime();
		   	 // 1000*60*60*24 = 86,400,000 fits in an int. Dividing the long difference truncates
		   	 // part days, so 400 full days gives 400 > 365 and expired.
		   	 dif = dif / (1000 * 60 * 60 * 24);

		   	 if (dif > 365)
		   	 {
		   		 DatosCompartidos.expirado = true;
		   	 }

		}


	}		
	
	public boolean ExisteFichero(String nombreF)
	{
	
		// Returns false without looking at the file when external storage is not mounted.
		// Otherwise the name is resolved in the public Downloads folder.
		Boolean sdDisponible = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			
		if (sdDisponible){
			
			File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			
			if (sdDisponible){
				File ficherot = new File(sdCard, nombreF);
				
		  		return ficherot.exists();
		  		
			}
		}
		
		return false;
	}


	private String readTextFromUri(Uri uri) throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		// Both streams are closed by try-with-resources. Lines are joined with no separator, and a
		// null stream from the resolver makes requireNonNull throw.
		try (InputStream inputStream =
					 this.getContentResolver().openInputStream(uri);
			 BufferedReader reader = new BufferedReader(
					 new InputStreamReader(Objects.requireNonNull(inputStream)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Returns an empty string when storage is not mounted or the file is absent. Otherwise it
	 * returns every line followed by '\n'; after a read error it returns whatever was read before
	 * it.
	 */
	public String LeeFichero()
	{
		
		String contenido = "";
		
		Boolean sdDisponible = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			
		if (sdDisponible){
			
			File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			File ficherot = new File(sdCard, ".lic");
						
			if (ficherot.exists()) {

				StringBuilder text = new StringBuilder();

			    try {
			        BufferedReader br = new BufferedReader(new FileReader(ficherot));
			        String line;

			        while ((line = br.readLine()) != null) {
			            text.append(line);
			            text.append('\n');
			        }
			        
			    }
			    catch (IOException e) {
					System.out.println(e.getMessage());
				}

				contenido = text.toString();
						
            }
			
				
        }
		
		return contenido;
		
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){    
		// Any result from a launched activity ends the loader.
		finish();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
		{
			// A refused read permission is only logged; startup is not affected.
			if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				Log.d("PERMISSION", "FAIL");
				
			}
		}
		
		if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)
		{
			// The last entry of a one-, two- or three-entry result must be granted.
			// CreaFicheroyArranca asks for one permission, so normally the single entry is
			// checked.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED  ||
				grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED  ||
				grantResults.length == 3 && grantResults[2] == PackageManager.PERMISSION_GRANTED  )
			{
				Log.d("PERMISSION", "SUCCESS");
				
				// If the file already exists, it is checked for expiry before loading. If not, it
				// is created first, with today's date, and loading starts from there.
				if (ExisteFichero(".lic"))
				{
				
					ChequearSiExpirado();
					
					if (DatosCompartidos.expirado)
					{
						DatosCompartidos.activoGrupos = false;
					}
										
					new LoadingTaskPrimeravez(this).execute();	
				}
				else
				{
					CreaFicheroyArranca2();
				}
			}
			else
			{
				Log.d("PERMISSION", "FAIL");
								
				// Refusing write access ends the activity without loading anything.
				finish();
			}
		}
		
		
		if (requestCode == PERMISSION_REQUEST_POST_NOTIFICATIONS)
		{
			// Startup goes on whether the notification permission was granted or refused.
			Arrancar();
		}
		
	}
	
	
	
	
	public void CreaFicheroyArranca()
	{
		
		Boolean sdDisponible = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if (sdDisponible){
	
				// Without write permission, this only sends the request and returns; the work
				// continues in onRequestPermissionsResult. If storage is not mounted, nothing
				// happens at all.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
			
					return;
			
				} else {
					CreaFicheroyArranca2();
				}
		}

	}

	private void CreaFicheroyArranca2()
	{
		// The encrypted date is computed up front but written only when the file does not exist
		// yet, so an existing file keeps its original start date.
		final String sfechainicial = FuncGeneBD.encriptar(FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date()));

		Boolean sdDisponible = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (sdDisponible) {

			File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			File ficherot = new File(sdCard, ".lic");

			if (!ficherot.exists()) {

				try {
					ficherot.createNewFile();

					// The false ownerOnly argument grants read and write to all users, not just
					// the owner. The printed booleans show whether each change took effect.
					System.out.println("xxx:" + ficherot.setReadable(true, false));
					System.out.println("xxx:" + ficherot.setWritable(true, false));

					FileOutputStream fOut = new FileOutputStream(ficherot);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
					myOutWriter.append(sfechainicial);

					myOutWriter.close();

					fOut.close();
				} catch (FileNotFoundException ex) {

				} catch (IOException ex) {
					System.out.println(ex.getMessage());
				}
			}

			if (DatosCompartidos.expirado)
			{
				DatosCompartidos.activoGrupos = false;
			}

			// Loading starts even if writing the file failed, but only when storage is mounted.
			new LoadingTaskPrimeravez(this).execute();


		}

	}
	
	
	// ###########################################################
	//   Carga
	// ###########################################################
	
	
	class LoadingTaskPrimeravez extends AsyncTask<Object, Void, String> {
		
		/**
		 * Created and shown on the main thread in onPreExecute, and dismissed in onPostExecute.
		 */
		ProgressDialog mDialog;
		
		Context context;
		
		LoadingTaskPrimeravez(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
		
			super.onPreExecute();
			mDialog = new ProgressDialog(context);
			mDialog.setMessage(getString(R.string.loader_inicializar));
			mDialog.show();
		}

		
		@Override
		protected String doInBackground(Object... params) {
			
			
			String sql;
			
			try {

		        long startTime = System.currentTimeMillis();
		        // Fixed one-second pause before the database work starts; the measured sleep is
		        // only printed.
		        Thread.sleep(1000L);
		        long endTime = System.currentTimeMillis();

		        System.out.println("Sleep time in ms = " + (endTime - startTime));


		        // Runs off the main thread. The order matters: create the database file, insert
		        // turno 1, update the schema, store the encrypted start date, load the labels for
		        // the device language, then read them into memory.
		        DatosCompartidos.usdbh.createDataBase();
		        DatosCompartidos.db = DatosCompartidos.usdbh.getWritableDatabase();

				String sfechainicial = FuncGeneBD.encriptar(FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date()));
				
								
				sql = "insert into turnos(idturno,nombre) values (1,'1')";
				 
		        
				FuncGeneBD.runUpDelIns(DatosCompartidos.db, sql);

				DatosCompartidos.idturno = 1;
				
				DatosCompartidos.ActualizaBD();
				
				
				sql = "update constantes set valor='" + sfechainicial + "'where idcte=2";

				FuncGeneBD.runUpDelIns(DatosCompartidos.db, sql);
				

				String lenguaje = Locale.getDefault().getLanguage();

				DatosCompartidos.CargaEtiquetasSegunLenguaje(lenguaje);

				DatosCompartidos.leeEtiquetasfromDBLocal();

				// Cleared last, so an interrupted load is repeated in full on the next launch.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("primeravez", false).commit();
		    }
		    catch (IOException e) {
		        // Both failures are rethrown as Error, which ends the app instead of leaving a
		        // half-built database in use.
		        throw new Error("Unable to create database");
		    }
			catch (InterruptedException e) {
				throw new Error("Unable to create database");
			}

			
			
			// The empty result is passed to onPostExecute but not used there.
			return "";
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			// An activity destroyed meanwhile (rotated) has lost the dialog's window; the recreated
			// one runs its own loading and opens the calendar.
			if (isDestroyed()) return;
			mDialog.dismiss();
			
					
			Intent intento1 = new Intent(LoaderAct.this, MainActivity.class);
			startActivity(intento1);
			finish();
			

	  	}
	}

		

}
