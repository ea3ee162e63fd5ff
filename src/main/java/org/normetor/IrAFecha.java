/*
 * Lets the user pick a month and a year with two number pickers and returns them to the caller as
 * the "anyo" and "mes" extras with RESULT_OK. The listeners keep nmes and nanyo in step with the
 * pickers, and the button sends them back.
 */
package org.normetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Date;

	public class IrAFecha extends AppCompatActivity {
		ArrayAdapter<String> adapter;
		Date fechaini;
		Date fechafin;
		int nmes;
		int nanyo;
		private ProgressDialog pdd;
		int diasTotales=0;
		ArrayList<String> turnoCompleto=new ArrayList<String>();
		boolean borrado=false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.irafecha);
			
			MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			fechaini=new Date();
			fechafin=fechaini;
			NumberPicker nm=(NumberPicker)findViewById(R.id.irmes);
			nm.setRange(1, 12);
			nm.setFocusableInTouchMode(true);
			nm.setCurrent(FuncGeneBD.GetMes(new Date()));
			// Seeded from mCurrent so a value is returned even if the picker is never touched;
			// months here run 1 to 12.
			nmes=nm.mCurrent;
			nm.setOnChangeListener(new NumberPicker.OnChangedListener() {
				
				@Override
				public void onChanged(NumberPicker picker, int oldVal, int newVal) {
					nmes=newVal;
				}
			});
			
			NumberPicker na=(NumberPicker)findViewById(R.id.iranyo);
			int anii=FuncGeneBD.GetYear(new Date());
			// Years span twenty either side of the current one: for a current year N, the range is
			// N-20 to N+20.
			na.setRange(anii-20, anii+20);
			na.setCurrent(anii);
			nanyo=na.mCurrent;
			na.setOnChangeListener(new NumberPicker.OnChangedListener() {
				
				@Override
				public void onChanged(NumberPicker picker, int oldVal, int newVal) {
					nanyo=newVal;
				}
			});
	
			Button bt=(Button)findViewById(R.id.ButtonIrAFecha);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("anyo", nanyo);
					returnIntent.putExtra("mes", nmes);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			});
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case android.R.id.home:
					// Finishing without setResult gives the caller the default RESULT_CANCELED.
					finish();return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
	}
