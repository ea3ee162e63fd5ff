/*
 * Lets the user pick calendar days whose most recent shift entry should be removed, then applies
 * those removals to the local database. A ViewPager of MAXPAGES month grids, with the current
 * month on initialPage, builds each page in creaGrid. creaGrid first loads the 42-day window of
 * base labels, shift changes, holidays and note dates into CasillasTodosMeses, then hands that
 * window to a CeldaGridAdapter to draw. Tapping a cell toggles its date in cambiosfechaetiq
 * together with the label that would remain, and ponerTextViewOfPage repaints that date on the
 * current page and on both neighbouring pages. Accepting runs borrarUltCambio on every marked
 * date, collects the resulting per-day values in diasFirebase, sends them through DatosCompartidos
 * when groups are active, and finishes with RESULT_OK; cancel, back and Up finish with
 * RESULT_CANCELED.
 */
package org.normetor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.normetor.objetos.Casilla;
import org.normetor.objetos.Dia;
import org.normetor.objetos.Incidencia;

public class BorraVariosAct extends AppCompatActivity {
    /**
     * Cells per month grid: six weeks of seven days. Every Casilla array, the adapter count and
     * each date window (first cell plus 41 days) use this size.
     */
    public static int maxDias = 42;
    /**
     * Number of pager pages. The current month sits at the middle page, so about MAXPAGES/2 months
     * can be reached in each direction.
     */
    static int MAXPAGES = 500;

    private final long ONE_DAY = 24 * 60 * 60 * 1000;

    Date fechaActual = new Date();

    ImageView imageAnim;
    AnimationDrawable animationAdel;
    AnimationDrawable animationAtras;

    String[] mesesLargos = {"ENERO", "FEBRERO", "MARZO", "ABRIL", "MAYO",
                            "JUNIO", "JULIO", "AGOSTO", "SEPTIEMBRE", "OCTUBRE",
                            "NOVIEMBRE", "DICIEMBRE"};
    String[] dias_semana = {"L", "M", "X", "J", "V", "S", "D"};
    /**
     * Only background mode 1 reads this, and only indices 0 to 2, through (nmes - 1) % 3.
     */
    Integer[] colorMeses = {0xff69ff69, 0xfffede15, 0xff9b6cff, 0xff987a01, 0xffff9595, 0xff959595, 0xff972b95, 0xff972b2b, 0xff2b2b2b, 0xff2bc32b, 0xff2bc3c1, 0xffc3c3c1, 0xffc357c1};
    Integer[] colorMeses2 = {R.drawable.fondo_dianormal3amar, R.drawable.fondo_dianormal3azul, R.drawable.fondo_dianormal3verde};
    int colorEtiqCambioDeTurnoMesActual = 0xfff54236;
    int colorEtiqCambioDeTurnoOtroMes = 0xffff8a8a;
    int colorEtiqSinCambioDeTurnoMesActual = 0xff000000;
    int colorEtiqSinCambioDeTurnoOtroMes = 0xff666666;
    int colorFondoFestivo = 0xffffaaaa;
    int colorPuntoNotas = 0xffffff00;
    int colorPuntoNotasTransp = 0x00000000;
    /**
     * Label colour for a date marked for removal. It takes precedence over the change and
     * other-month colours in both getView and ponerTextViewOfPage.
     */
    int colorEtiqParaCambiar = 0xf0ffff00;
    /**
     * Page that shows fechaVisualizada. Page p shows fechaVisualizada plus (p - initialPage)
     * months, so page 252 is two months later.
     */
    int initialPage = MAXPAGES / 2;
    boolean primeraEjecucion = false;
    private boolean Finalizado = false;
    LinearLayout root;
    /**
     * The pager widget, which handles animation and allows swiping horizontally between months.
     */
    private ViewPager viewPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    MyPagerAdapter adapter;
    private ProgressDialog pdd;
    /**
     * Grid layout per pager position, filled by MyPagerAdapter and never removed from the map.
     * This lets ponerTextViewOfPage reach neighbouring pages even after the pager has detached
     * them.
     */
    private HashMap<Integer, LinearLayout> views;
    int focusedPage;
    int pagActual;
    int pagAnterior;
    /**
     * First day of the month shown on initialPage; all page-to-month arithmetic is relative to it.
     */
    Date fechaVisualizada;
    TextView tv_mes, tv_anyo, tv_a_modificar;
    /**
     * Each value is the label the day will show after removal, computed by getPenultimoCambio when
     * the cell was tapped. The keys are exactly the dates the Accept button passes to
     * borrarUltCambio.
     */
    HashMap<String, String> cambiosfechaetiq = new HashMap<>();  //año-mes-día, etiqueta

    /**
     * Usable grid height in pixels, set in onCreate before the adapter exists; each cell gets at
     * least one sixth of it.
     */
    private static int height;

    /**
     * One Casilla array of maxDias cells per month, keyed by getClaveAnyoMes. It is rebuilt
     * whenever creaGrid runs for that month and is read by the adapter, the click handler and
     * ponerTextViewOfPage.
     */
    HashMap<String, Casilla[]> CasillasTodosMeses = new HashMap<>();

    //para anotaciones en firebase
    HashMap<String, Object> diasFirebase = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cargamos la vista y el toolbar
        setContentView(R.layout.borravarios);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Habilitamos el boton de ir hacia atrás
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Screen height minus 180dp. At 480 dpi, 180dp is 540 px, so a 1920 px screen leaves 1380
        // px and each of the six rows gets at least 230 px. This must be set before MyPagerAdapter
        // is built, because its constructor already draws three grids.
        height = getHeightScreen() - (int) (convertDpToPixel(180f, this));

        // The grids built below query DatosCompartidos.db, so the database is initialised here,
        // before the adapter is created.
        if (DatosCompartidos.db == null || !DatosCompartidos.db.isOpen() ) {
            DatosCompartidos.InitializeApp(this);
        }

        // Month names are looked up with GetMes - 1, so the resource array must list months from
        // index 0. getView assumes the weekday array starts on Monday.
        mesesLargos = getResources().getStringArray(R.array.meses);
        dias_semana = getResources().getStringArray(R.array.diassemanaAbrev);
        // Shown by MyPagerAdapter.startUpdate and dismissed in finishUpdate around each pager
        // update.
        pdd = new ProgressDialog(this);
        pdd.setMessage(getString(R.string.main_cargando));
        pdd.setIndeterminate(false);

        Button buttonAceptar = findViewById(R.id.Baceptar);
        buttonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuardarCambiosYSalir();
            }
        });

        Button buttonCancelar = findViewById(R.id.Bcancelar);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards cambiosfechaetiq without touching the database; marked dates
                // are applied only in GuardarCambiosYSalir.
                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        });


        // fechaActual is the creation time, so the pager opens on the first day of the current
        // month.
        fechaVisualizada = calculaFechaVisualizada(fechaActual);
        tv_mes = findViewById(R.id.mesActual);
        tv_anyo = findViewById(R.id.anyoActual);

        tv_mes.setText(mesesLargos[FuncGeneBD.GetMes(fechaVisualizada) - 1]);
        tv_anyo.setText(String.valueOf(FuncGeneBD.GetYear(fechaVisualizada)));

        viewPager = findViewById(R.id.viewPager);
        adapter = new MyPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Starting in the middle leaves room to swipe to both earlier and later months.
        viewPager.setCurrentItem(initialPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int iPagesDifer;
                Date fecha;
                // Offset in months from the starting page. Position 248 gives -2, so the header
                // shows the month two before fechaVisualizada.
                iPagesDifer = position - initialPage;

                fecha = FuncGeneBD.AddMonts(fechaVisualizada, iPagesDifer);
                tv_anyo.setText(String.valueOf(FuncGeneBD.GetYear(fecha)));
                tv_mes.setText(mesesLargos[FuncGeneBD.GetMes(fecha) - 1]);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // The page offset at the start of a drag is kept in pagAnterior.
                if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                    pagAnterior = viewPager.getCurrentItem() - initialPage;
                }
            }
        });
    }

    /**
     * Every marked date is processed first, and each borrarUltCambio call adds that day's
     * resulting value to diasFirebase under a "/year/month/day" key. The whole map is then passed
     * to ActualizaListaFechasFirebase from the callback given to conectaFirebaseUsuBD, and the
     * activity ends with RESULT_OK.
     */
    private void GuardarCambiosYSalir(){
        for (String strfecha : cambiosfechaetiq.keySet()) {
            borrarUltCambio(strfecha);
        }

        // The collected day values are sent only when groups are active; the local deletions above
        // happen either way.
        if (DatosCompartidos.activoGrupos){
            DatosCompartidos.conectaFirebaseUsuBD(new Callable<Void>() {
                @Override
                public Void call() {
                    DatosCompartidos.ActualizaListaFechasFirebase(diasFirebase);
                    return null;
                }
            });
        }
        setResult(RESULT_OK, new Intent());
        finish();

    }

    /**
     * Al pulsar hacia atrás se devuelve RESULT_CANCELED sin guardar los cambios
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    /**
     * Scales by densityDpi / 160; 180dp at 320 dpi is 180 * 2 = 360 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Inverse of convertDpToPixel; 360 px at 320 dpi gives 180dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Método que se ejecuta al retornar a la aplicación y reabre la base de datos de ser necesario
     */
    @Override
    public void onResume() {
        super.onResume();

        if (DatosCompartidos.db ==null || !DatosCompartidos.db.isOpen()){
            DatosCompartidos.InitializeApp(this);
        }
    }

    /**
     * Height in pixels of the default display, read from its metrics through the window manager.
     */
    public int getHeightScreen() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        return height;
    }

    /**
     * Repaints the one cell for strfecha (yyyy-MM-dd) on page iPage, so a tap shows at once
     * without rebuilding the grid. It needs views to hold a layout for iPage. If that page's
     * 42-day window does not contain the date, nothing changes. Only a cell that is currently a
     * child of the GridView is touched; other cells get the same state from getView when they are
     * next bound.
     */
    private void ponerTextViewOfPage(int iPage,  String strfecha) {

        LinearLayout ll_page = views.get(iPage);
        GridView gridview = (GridView) ll_page.getChildAt(0);
        int posicion = -1;
        // The adapter carries the page's month and year, which form the key into
        // CasillasTodosMeses.
        int nmes = ((CeldaGridAdapter) gridview.getAdapter()).nmes;
        int anyo = ((CeldaGridAdapter) gridview.getAdapter()).anyo;

        String anyomes = getClaveAnyoMes(anyo, nmes);

        Casilla arraycasillas[] = CasillasTodosMeses.get(anyomes);

        String etiqueta;

        posicion = -1;
        //buscar posicion de grid;
        for (int i = 0; i < BorraVariosAct.maxDias; i++) {
            Date fecha = arraycasillas[i].getFecha();
            String strfecha2 = FuncGeneBD.DatetoStr("yyyy-MM-dd", fecha);

            if (strfecha2.equals(strfecha)) {
                posicion = i;
            }
        }
        if (posicion != -1) {

            // GridView children are only the visible cells, so the position is shifted by the
            // first visible one. Cell 30 with first visible position 7 is child 23.
            int posicionGridView = posicion - gridview.getFirstVisiblePosition();

            if (gridview.getChildAt(posicionGridView) != null) {
                LinearLayout lb = gridview.getChildAt(posicionGridView).findViewById(R.id.ll_borde);

                // A marked date shows its pending label inside the highlighted border. Otherwise
                // the stored label is shown, and 0xffffff, whose alpha byte is zero, makes the
                // border transparent.
                if ( cambiosfechaetiq.containsKey(strfecha) ) {
                    etiqueta = cambiosfechaetiq.get(strfecha);
                    lb.setBackgroundResource(R.drawable.image_bg);
                }else{
                    etiqueta = arraycasillas[posicion].getEtiq();
                    lb.setBackgroundColor(0xffffff);
                }

                TextView xtv_notas = gridview.getChildAt(posicionGridView).findViewById(R.id.grid_item_text_notas);
                // The notes marker gets the transparent colour, as in getView.
                xtv_notas.setTextColor(colorPuntoNotasTransp);

                LinearLayout xll_celda = gridview.getChildAt(posicionGridView).findViewById(R.id.ll_celda);
                // As in getView, other-month grey and holiday red are kept.
                boolean pintarFondo = !arraycasillas[posicion].isEsDeOtroMes() && !(arraycasillas[posicion].isEsFestivo() && DatosCompartidos.showfestivos);

                // Mode 2 uses an icon chosen from the label and the device language. Mode 3 uses
                // the colour of the label's Incidencia, or white when there is none or it has no
                // colour. A mode 1 background is left as getView drew it.
                if (pintarFondo && DatosCompartidos.background == 2) {
                        xll_celda.setBackgroundResource(DatosCompartidos.getIcono(etiqueta, Locale.getDefault().getLanguage()));
                }

                if (pintarFondo && DatosCompartidos.background == 3) {

                    Incidencia incidencia = DatosCompartidos.hm_incidencias.get(etiqueta);
                    if (incidencia != null) {
                        if (!incidencia.getColor().isEmpty()) {
                            xll_celda.setBackgroundColor(FuncGeneBD.convertRGBToInt(incidencia.getColor()));
                        } else {
                            xll_celda.setBackgroundColor(Color.WHITE);

                        }
                    } else {
                        xll_celda.setBackgroundColor(Color.WHITE);
                    }
                }

                TextView xtv_et = gridview.getChildAt(posicionGridView).findViewById(R.id.grid_item_text_label);

                if ( cambiosfechaetiq.containsKey(strfecha) ) { //marcada para cambio
                    xtv_et.setTextColor(colorEtiqParaCambiar);
                } else {
                    // The date's own month is compared with the page month because on a
                    // neighbouring page the same date can be an other-month cell. For example, a
                    // day of month 4 shown on the month 3 page gets the other-month colours.
                    if (nmes != FuncGeneBD.GetMes(FuncGeneBD.StrtoDate("yyyy-MM-dd", strfecha))) { //meses diferentes
                        if (arraycasillas[posicion].isEsCambioTurno()) {
                            xtv_et.setTextColor(colorEtiqCambioDeTurnoOtroMes);
                        } else {
                            xtv_et.setTextColor(colorEtiqSinCambioDeTurnoOtroMes);
                        }
                    } else { //mismo mes
                        if (arraycasillas[posicion].isEsCambioTurno()) {
                            xtv_et.setTextColor(colorEtiqCambioDeTurnoMesActual);
                        } else {
                            xtv_et.setTextColor(colorEtiqSinCambioDeTurnoMesActual);
                        }
                    }
                }
                if (etiqueta.length() == 2) { //etiquetas de dos caracteres a media escala
                    xtv_et.setTextScaleX(0.5f);
                } else {
                    xtv_et.setTextScaleX(1f);
                }
                xtv_et.setText(etiqueta);
            }
        }
    }//Fin ponerTextViewOfPage

    public void vishashmap (HashMap hmcheckBox ){
        Object iter;
        String ckeystr;
        Iterator it1 = hmcheckBox.keySet().iterator();
        String xtipo;

        while (it1.hasNext()) {
            iter = it1.next();
            ckeystr = iter.toString();
            xtipo = hmcheckBox.get(ckeystr).toString();
        }
    }

    /**
     * Builds the page for pager position posicion: a seven-column GridView for the month posicion
     * - initialPage months away from fechaVisualizada. Every call reloads that month's cells from
     * the database, replacing any earlier array under the same key. The adapter is attached only
     * after the loads, because getView reads that array. The layout is returned without being
     * registered in views; MyPagerAdapter does that.
     */
    public LinearLayout creaGrid(int posicion, Context Mycontext) {
        //region Variables locales
        LinearLayout llprincipal;
        Date fecha_grid;
        //endregion

        //region Creación de objetos
        int iPagesDifer = posicion - initialPage;
        fecha_grid = FuncGeneBD.AddMonts(fechaVisualizada, iPagesDifer);

        llprincipal = new LinearLayout(Mycontext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llprincipal.setLayoutParams(lp);
        llprincipal.setOrientation(LinearLayout.VERTICAL);

        GridView gridview = new GridView(this);
        gridview.setNumColumns(7);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setColumnWidth(60);
        gridview.setGravity(Gravity.CENTER_HORIZONTAL);
        gridview.setBackgroundColor(Color.BLACK);
        gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Tapping toggles a date. An unmarked date is stored with the label that would remain
        // after removal (a null from getPenultimoCambio becomes ""), and a marked one is unmarked,
        // so a second tap restores the first state. position indexes the month's Casilla array
        // directly because the adapter lists exactly maxDias cells in order.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                tv_a_modificar = v.findViewById(R.id.grid_item_text_label);
                int iPage;
                int nmes;
                int anyo;

                iPage = ((CeldaGridAdapter) parent.getAdapter()).positionPage;
                nmes = ((CeldaGridAdapter) parent.getAdapter()).nmes;
                anyo = ((CeldaGridAdapter) parent.getAdapter()).anyo;

                String anyomes = getClaveAnyoMes(anyo, nmes);
                Casilla arraycasillas[] = CasillasTodosMeses.get(anyomes);
                String etiqueta = arraycasillas[position].getEtiq();

                Date fecha = arraycasillas[position].getFecha();
                String strfecha = FuncGeneBD.DatetoStr("yyyy-MM-dd", fecha);

                LinearLayout lb = v.findViewById(R.id.ll_borde);

                if (cambiosfechaetiq.containsKey(strfecha)) {
                    lb.setBackgroundColor(0xffffff);
                    cambiosfechaetiq.remove(strfecha);
                } else {
                    lb.setBackgroundResource(R.drawable.image_bg);
                    String xetiq=getPenultimoCambio(strfecha);

                    xetiq = xetiq == null ? "" : xetiq;

                    System.out.println(xetiq);
                    cambiosfechaetiq.put(strfecha, xetiq);
                }

                // The same date can also appear as a leading or trailing cell of the previous or
                // next month, so all three pages are repainted.
                ponerTextViewOfPage(iPage, strfecha);
                ponerTextViewOfPage(iPage - 1,   strfecha);
                ponerTextViewOfPage(iPage + 1,  strfecha);
            }//Fin Onclick
        });

        //endregion

        //region Carga y muestra vista de datos
        Date fecini = calculaFechaini(FuncGeneBD.GetMes(fecha_grid), FuncGeneBD.GetYear(fecha_grid));
        Date fecfin = calculaFechafin(FuncGeneBD.GetMes(fecha_grid), FuncGeneBD.GetYear(fecha_grid));


        //Se cargan los datos de los dias, turnos, festivos y notas en arrays
        leeTurnofromDBLocal(fecini, fecfin, FuncGeneBD.GetMes(fecha_grid), FuncGeneBD.GetYear(fecha_grid));
        // These three loaders fetch the array that leeTurnofromDBLocal has just stored and only
        // modify it, so they must run after it.
        leeCambiosTurnofromDBLocal(fecini, fecfin, FuncGeneBD.GetMes(fecha_grid), FuncGeneBD.GetYear(fecha_grid));
        leerFestivosfromDB(fecini, fecfin, FuncGeneBD.GetMes(fecha_grid), FuncGeneBD.GetYear(fecha_grid));
        leerFechasConNotasfromDB(fecini, fecfin, FuncGeneBD.GetMes(fecha_grid), FuncGeneBD.GetYear(fecha_grid));


        //Se incluye gridVIew en principal.
        gridview.setAdapter(new CeldaGridAdapter(this, fecha_grid, posicion));

        llprincipal.addView(gridview);

        //endregion

        return llprincipal;
    }//fin creaGrid


    /**
     * Returns the label a date will show once its newest change is removed, matching what
     * borrarUltCambio leaves behind. With two or more changes it returns the second newest. With
     * exactly one it returns the original day label, or null if there is no original row. With no
     * changes it returns a single space, since then the original day itself is deleted. On an
     * exception the error is logged and the value assigned so far, initially "", is returned.
     */
    private String getPenultimoCambio(String  strfecha) {

        String penultimocambio = "";

        String select;
        Cursor cur;
        try {

            select = "select idcambio,etiqueta from cambiosturno where idturno=" + DatosCompartidos.idturno + " and fecha= '" + strfecha + "' order by fechahoracambio desc";

            cur = DatosCompartidos.db.rawQuery(select, null);
            if (cur.moveToFirst()) {
                if (cur.getCount() >= 2){
                    cur.moveToNext();
                    penultimocambio = cur.getString(cur.getColumnIndexOrThrow("etiqueta"));
                }
                if (cur.getCount() == 1){
                    select = "select etiqueta from dias_turno_orig  where idturno=" + DatosCompartidos.idturno + " and fecha='" + strfecha + "'";
                    penultimocambio = FuncGeneBD.runSelect(DatosCompartidos.db, select);
                }
            } else {
                penultimocambio = " ";
            }

            cur.close();

        } catch (Exception ex) {
            Log.i("Error", ex.getMessage());

        }
        return penultimocambio;
    }

    /**
     * Removes the newest entry for strfecha: the latest cambiosturno row if one exists, otherwise
     * the day's dias_turno_orig row. It records in diasFirebase what the day holds afterwards: the
     * next newest change built with 1, else the original label built with 0, else null. strfecha
     * must be yyyy-MM-dd, because year, month and day are cut out at fixed positions 0-4, 5-7 and
     * 8-10. An exception is logged and ends processing of this date.
     */
    private void borrarUltCambio(String  strfecha ) {

        int idCambio;
        String select;
        Cursor cur;
        String anyo, diax, mesx;

        try {

            anyo = strfecha.substring(0, 4);
            mesx = strfecha.substring(5, 7);
            diax = strfecha.substring(8, 10);

            select = "select idcambio,etiqueta from cambiosturno where idturno=" + DatosCompartidos.idturno + " and fecha= '" + strfecha + "' order by fechahoracambio desc";

            cur = DatosCompartidos.db.rawQuery(select, null);
            // Rows come newest first, so the first row is the change to delete and the next row,
            // if any, is what the day falls back to.
            if (cur.moveToFirst()) {
                idCambio = cur.getInt(cur.getColumnIndexOrThrow("idcambio"));


                select = "delete from cambiosturno where  idturno=" + DatosCompartidos.idturno + " and idcambio=" + String.valueOf(idCambio);
                FuncGeneBD.runUpDelIns(DatosCompartidos.db, select);

                //Se lee cambio siguiente para enviar en firebase
                if (cur.moveToNext()) {
                    String etiquetanueva = cur.getString(cur.getColumnIndexOrThrow("etiqueta"));

                    Dia dia = new Dia(etiquetanueva, 1);

                    diasFirebase.put("/"+anyo+"/"+mesx+"/"+diax, dia.toMap());

                } else {
                    select = "select etiqueta from dias_turno_orig where idturno=" + DatosCompartidos.idturno + " and fecha='" + strfecha + "'";
                    String etiquetaorig = FuncGeneBD.runSelect(DatosCompartidos.db, select);

                    //guardar en firebase etiqueta original (null si no hay: se borra el dia)
                    if (etiquetaorig != null) {
                        Dia dia = new Dia( etiquetaorig, 0);
                        diasFirebase.put("/"+anyo+"/"+mesx+"/"+diax, dia.toMap());
                    } else {
                        diasFirebase.put("/"+anyo+"/"+mesx+"/"+diax, null);
                    }
                }
            } else {
                //se borra si hay en BD y se borra en firebase
                select = "select iddia from dias_turno_orig  where idturno=" + DatosCompartidos.idturno + " and fecha='" + strfecha + "'";
                // No change exists, so the base day is deleted. Only if such a row was found is
                // the day sent as null.
                String iddia= FuncGeneBD.runSelect(DatosCompartidos.db, select);

                if (iddia != null) {
                    select = "delete from dias_turno_orig where  idturno=" + DatosCompartidos.idturno + " and iddia=" + iddia;
                    FuncGeneBD.runUpDelIns(DatosCompartidos.db, select);

                    diasFirebase.put("/"+anyo+"/"+mesx+"/"+diax, null);
                }
            }

            cur.close();

        } catch (Exception ex) {
            Log.i("Error", ex.getMessage());
        }
    }//Fin borrarUltCambio

    /**
     * Expects fecha to be the first of a month. From day 1, 35 days later falls between day 5 and
     * day 8 of the next month, which calculaFechaVisualizada snaps back to its first day. From a
     * later day it can land two months on; day 30 plus 35 does.
     */
    public Date fechaSiguienteMes(Date fecha) {
        return calculaFechaVisualizada(FuncGeneBD.DateAdd(fecha, 35));
    }

    /**
     * Going back 15 days from any day between the 1st and the 15th lands in the previous month,
     * which is then snapped to its first day.
     */
    public Date fechaAnteriorMes(Date fecha) {
        return calculaFechaVisualizada(FuncGeneBD.DateAdd(fecha, -15));
    }

    /**
     * Builds the first of fechaactual's month by formatting "01-month-year" and parsing it back.
     */
    public Date calculaFechaVisualizada(Date fechaactual) {
        return FuncGeneBD.StrtoDate("dd-MM-yyyy", "01" + "-" + FuncGeneBD.GetMes(fechaactual) + "-" + FuncGeneBD.GetYear(fechaactual));
    }

    /**
     * Takes the 15th of nmes, moves two months ahead and returns the last cell date of that
     * month's grid. Month and year are both read from the shifted date, so nmes 11 asks for month
     * 1 of the next year's grid end.
     */
    public Date calculaFechaFinalInicial(int nmes, int anyo) {
        Date fecha;
        fecha = FuncGeneBD.StrtoDate("dd/MM/yyyy", "15" + "/" + nmes + "/" + anyo);
        fecha = FuncGeneBD.AddMonts(fecha,2);
        return calculaFechafin(FuncGeneBD.GetMes(fecha),FuncGeneBD.GetYear(fecha));
    }

    /**
     * First cell of the month's grid: the date GetFirstDayOfWeek yields for the 1st of the month
     * and DatosCompartidos.firstdayofweek.
     */
    public Date calculaFechaini(int nmes, int anyo) {
        Date fechaini;
        Date fecha;
        fecha = FuncGeneBD.StrtoDate("dd/MM/yyyy", "01" + "/" + nmes + "/" + anyo);
        fechaini = FuncGeneBD.GetFirstDayOfWeek(fecha,DatosCompartidos.firstdayofweek);
        return fechaini;
    }

    /**
     * Last cell of the grid, 41 days after the first, so the window spans exactly maxDias days.
     * The between filters in the loaders include both ends.
     */
    public Date calculaFechafin(int nmes, int anyo) {
        return FuncGeneBD.DateAdd(calculaFechaini(nmes, anyo), 41);
    }

    /**
     * Builds a blank array for the window without reading the database. Sundays are marked as
     * holidays and days outside nmesporfecha as other-month cells, and the array is stored under
     * the month's key.
     */
    private void InitCasillas(Date fechaIni, Date fechaFin, int nmesporfecha, int anyo) {


        Casilla arraycasillas[] = new Casilla[maxDias];

        for (int i = 0; i < maxDias; i++) {
            arraycasillas[i] = new Casilla(" ");
        }
        Date fecha = fechaIni;
        GregorianCalendar data = new GregorianCalendar();
        data.setTime(fecha);

        for (int i = 0; i < maxDias; i++) {
            arraycasillas[i].setEtiq(" ");
            arraycasillas[i].setEsCambioTurno(false);
            arraycasillas[i].setFecha(fecha);

            if (FuncGeneBD.DiaSemana(fecha) == Calendar.SUNDAY) {
                //los domingos se marcan como festivos
                arraycasillas[i].setEsFestivo(true);
            } else {
                arraycasillas[i].setEsFestivo(false);
            }
            if (FuncGeneBD.GetMes(fecha) != nmesporfecha) {
                arraycasillas[i].setEsDeOtroMes(true);
            } else {
                arraycasillas[i].setEsDeOtroMes(false);
            }
            fecha = FuncGeneBD.DateAdd(fecha, 1);
        }

        String anyomes = getClaveAnyoMes(anyo, nmesporfecha);
        CasillasTodosMeses.put(anyomes, arraycasillas);

    }//fin InitCasillas

    /**
     * Creates a fresh array for the month, so it must run before the other loaders. Each cell gets
     * its date, a blank label, cleared change and notes flags, the Sunday holiday flag and the
     * other-month flag. Base labels from dias_turno_orig are then copied into cells at their
     * offset from fechaIni. The array is stored only after the cursor is read, so if the query
     * throws, any earlier array for that key stays in place.
     */
    public void leeTurnofromDBLocal(Date fechaIni, Date fechaFin, int nmesporfecha, int anyo) {
        int idturnodiabd;
        Casilla arraycasillas[] = new Casilla[maxDias];

        for (int i = 0; i < maxDias; i++) {
            arraycasillas[i] = new Casilla(" ");
        }

        Date fechaGrid = fechaIni;
        GregorianCalendar data = new GregorianCalendar();
        data.setTime(fechaGrid);

        for (int i = 0; i < maxDias; i++) {
            arraycasillas[i].setEtiq(" ");
            arraycasillas[i].setEsCambioTurno(false);
            arraycasillas[i].setConNotas(false);
            arraycasillas[i].setFecha(fechaGrid);

            if (FuncGeneBD.DiaSemana(fechaGrid) == Calendar.SUNDAY) {
                //los domingos se marcan como festivos
                arraycasillas[i].setEsFestivo(true);
            } else {
                arraycasillas[i].setEsFestivo(false);
            }
            if (FuncGeneBD.GetMes(fechaGrid) != nmesporfecha) {
                arraycasillas[i].setEsDeOtroMes(true);
            } else {
                arraycasillas[i].setEsDeOtroMes(false);
            }
            fechaGrid = FuncGeneBD.DateAdd(fechaGrid, 1);
        }

        try {

            String select = "select iddia,fecha,etiqueta,horas_dia from dias_turno_orig  where idturno=" + DatosCompartidos.idturno + " and fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaIni) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaFin) + "'";

            Cursor cur = DatosCompartidos.db.rawQuery(select, null);
            if (cur.moveToFirst()) {
                do {
                    idturnodiabd = cur.getInt(cur.getColumnIndexOrThrow("iddia"));
                    String fecha = cur.getString(cur.getColumnIndexOrThrow("fecha"));
                    String etiq = cur.getString(cur.getColumnIndexOrThrow("etiqueta"));
                    float horas_dia = cur.getFloat(cur.getColumnIndexOrThrow("horas_dia"));

                    GregorianCalendar calc = new GregorianCalendar();
                    calc.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));

                    // nda is used as the cell index and must lie in 0..41; the between filter on
                    // fechaIni..fechaFin keeps the returned dates inside the window.
                    int nda = FuncGeneBD.restaFechas(calc, data);
                        arraycasillas[nda].setEtiq(etiq);

                } while(cur.moveToNext());
            }

            cur.close();
            String claveanyomes = getClaveAnyoMes(anyo, nmesporfecha);
            CasillasTodosMeses.put(claveanyomes, arraycasillas);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Month zero-padded to two digits, an underscore, then the year. Month 3 gives "03_" followed
     * by the year, so months 1 and 10 of one year get distinct keys.
     */
    public String getClaveAnyoMes(int anyo, int nmes) {
        String mesformat = String.format("%02d", nmes);
        String claveanyomes = mesformat + "_" + String.valueOf(anyo);
        return claveanyomes;
    }

    /**
     * Overlays shift changes on the array leeTurnofromDBLocal stored for this month and flags
     * those cells as changes. Rows are sorted by fechahoracambio ascending, so when a day has
     * several changes the newest is written last and wins. If no array is stored under the key,
     * the first row throws and the error is printed.
     */
    public void leeCambiosTurnofromDBLocal(Date fechaIni, Date fechaFin, int nmesporfecha, int anyo) {
        String select;
        int idturnodiabd;

        Date fechaGrid = fechaIni;
        GregorianCalendar data = new GregorianCalendar();
        data.setTime(fechaGrid);

        String anyomes = getClaveAnyoMes(anyo, nmesporfecha);
        Casilla arraycasillas[] = CasillasTodosMeses.get(anyomes);

        try {


            select = "select idcambio,fecha,etiqueta,horas_cambio,fechahoracambio,sumar_anterior,observacion from cambiosturno where idturno=" + DatosCompartidos.idturno + " and fecha between  '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaIni) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaFin) + "' order by fechahoracambio";

            Cursor cur = DatosCompartidos.db.rawQuery(select, null);
            if (cur.moveToFirst()) {
                do {
                    String fecha = cur.getString(cur.getColumnIndexOrThrow("fecha"));
                    String etiq = cur.getString(cur.getColumnIndexOrThrow("etiqueta"));
                    String observ = cur.getString(cur.getColumnIndexOrThrow("observacion"));
                    int sumar_anterior = cur.getInt(cur.getColumnIndexOrThrow("sumar_anterior"));

                    idturnodiabd = cur.getInt(cur.getColumnIndexOrThrow("idcambio"));
                    float horas_cambio = cur.getFloat(cur.getColumnIndexOrThrow("horas_cambio"));
                    String fechahoracambio = cur.getString(cur.getColumnIndexOrThrow("fechahoracambio"));

                    GregorianCalendar calc = new GregorianCalendar();
                    calc.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));

                    int nda = FuncGeneBD.restaFechas(calc, data);

                    arraycasillas[nda].setEtiq(etiq);
                    arraycasillas[nda].setEsCambioTurno(true);

                } while(cur.moveToNext());
            }

            cur.close();

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }//Fin leeCambiosTurnofromDBLocal

    /**
     * Adds holidays from the festivos table on top of the Sunday flags. This query is not filtered
     * by idturno, unlike the labels and the changes.
     */
    public void leerFestivosfromDB(Date fechaIni, Date fechaFin, int nmesporfecha, int anyo) {
        Date fechaGrid = fechaIni;
        GregorianCalendar data = new GregorianCalendar();
        data.setTime(fechaGrid);

        String anyomes = getClaveAnyoMes(anyo, nmesporfecha);
        Casilla arraycasillas[] = CasillasTodosMeses.get(anyomes);

        try {

            String select = "select fecha from festivos where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaIni) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaFin) + "'";

            Cursor cur = DatosCompartidos.db.rawQuery(select, null);
            if (cur.moveToFirst()) {
                do {
                    String fecha = cur.getString(cur.getColumnIndexOrThrow("fecha"));

                    GregorianCalendar calc = new GregorianCalendar();
                    calc.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));

                    int nda = FuncGeneBD.restaFechas(calc, data);
                    arraycasillas[nda].setEsFestivo(true);

                } while(cur.moveToNext());
            }

            cur.close();

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }//Fin leerFestivosDB

    /**
     * Flags cells whose date has at least one note; distinct returns each date once. Both getView
     * and ponerTextViewOfPage paint the notes marker with the transparent colour whatever this
     * flag holds.
     */
    public void leerFechasConNotasfromDB(Date fechaIni, Date fechaFin, int nmesporfecha, int anyo) {

        Date fechaGrid = fechaIni;
        GregorianCalendar data = new GregorianCalendar();
        data.setTime(fechaGrid);

        String anyomes = getClaveAnyoMes(anyo, nmesporfecha);
        Casilla arraycasillas[] = CasillasTodosMeses.get(anyomes);

        try {
            String select = "select distinct fecha from notas where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaIni) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaFin) + "'";

            Cursor cur = DatosCompartidos.db.rawQuery(select, null);
            if (cur.moveToFirst()) {
                do {
                    String fecha = cur.getString(cur.getColumnIndexOrThrow("fecha"));

                    GregorianCalendar calc = new GregorianCalendar();
                    calc.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd", fecha));

                    int nda = FuncGeneBD.restaFechas(calc, data);

                    arraycasillas[nda].setConNotas(true);

                } while(cur.moveToNext());
            }

            cur.close();

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Reloads label definitions into both the shared list and hm_incidencias, which background
     * mode 3 looks up by label. Both are cleared first, so a failing query leaves them empty or
     * partly filled. Rows come in norden order, and each structure gets its own Incidencia
     * instance.
     */
    public void leeEtiquetasfromDBLocal() {
        DatosCompartidos.getIncidencias().clear();
        DatosCompartidos.hm_incidencias.clear();
        try {
            Cursor cur = DatosCompartidos.db.rawQuery("SELECT idetiqueta,descripcion,horas,sumar_anterior FROM etiquetas order by norden", null);
            if (cur.moveToFirst()) {
                do {
                    String idetiqueta = cur.getString(cur.getColumnIndexOrThrow("idetiqueta"));
                    String descrip = cur.getString(cur.getColumnIndexOrThrow("descripcion"));
                    float horas = cur.getFloat(cur.getColumnIndexOrThrow("horas"));
                    int sumar_anterior = cur.getInt(cur.getColumnIndexOrThrow("sumar_anterior"));

                    DatosCompartidos.getIncidencias().add(new Incidencia(idetiqueta, descrip, horas, sumar_anterior));
                    DatosCompartidos.hm_incidencias.put(idetiqueta, new Incidencia(idetiqueta, descrip, horas, sumar_anterior));
                } while(cur.moveToNext());
            }

            cur.close();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }


    /**
     * Draws one month page from CasillasTodosMeses. It holds only the month, year and pager
     * position, so that month's array must be loaded before cells are bound, and a later reload by
     * creaGrid is picked up on the next getView.
     */
    public class CeldaGridAdapter extends BaseAdapter {
        public int positionPage;

        Context MyContext;
        Date xfecha, fechaini;
        int nmes, anyo;
        public String[] array_ids = new String[BorraVariosAct.maxDias];


        /**
         * The first grid date is recomputed from the month of fechaini, so any day of the month
         * may be passed.
         */
        public CeldaGridAdapter(Context Mycontext, Date fechaini, int pPosition) {
            MyContext = Mycontext;
            nmes = FuncGeneBD.GetMes(fechaini);
            anyo = FuncGeneBD.GetYear(fechaini);

            this.fechaini = calculaFechaini(nmes, anyo);

            positionPage = pPosition;
            xfecha = this.fechaini;
        }

        /**
         * maxDias cells, the 6x7 grid window.
         */
        public int getCount() {
            return maxDias;
        }

        /**
         * No item objects are exposed; clicks are resolved by position against the Casilla array
         * instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds a cell's day number, its label (the pending one if the date is marked), its
         * weekday letter and its colours. Colours follow a fixed precedence: marked date first,
         * then other-month grey, then holiday red when showfestivos is on, then the configured
         * background mode.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //region Variables Locales
            String xetiq;
            //endregion

            //region Variables miembro
            View grid;
            //endregion

            //region Creación de objetos
            if (convertView == null) {
                grid = getLayoutInflater().inflate(R.layout.grid_item, null);
            } else {
                grid = convertView;
            }
            //endregion

            //region Gestión de datos
            int GridHeight = height / 6;
            grid.setMinimumHeight(height / 6);

            Date fecha;
            String claveanyomes = getClaveAnyoMes(anyo, nmes);
            Casilla arraycasillas[] = CasillasTodosMeses.get(claveanyomes);
            fecha = arraycasillas[position].getFecha();

            TextView tv_dia = grid.findViewById(R.id.grid_item_text_diames);
            tv_dia.setText(FuncGeneBD.DatetoStr("d", fecha));

            TextView tv_et;
            tv_et = grid.findViewById(R.id.grid_item_text_label);
            tv_et.setShadowLayer(4, 2, 2, Color.WHITE); //HALO_BLANCO
            String fechax = FuncGeneBD.DatetoStr("yyyy-MM-dd", fecha);

            if ( cambiosfechaetiq.containsKey(fechax) ){
                xetiq=cambiosfechaetiq.get(fechax);
            }else{
                xetiq = arraycasillas[position].getEtiq();
            }

            // As in ponerTextViewOfPage, the displayed label decides the scale, and other lengths
            // reset it to 1 because cell views are reused.
            if (xetiq.length() == 2) { //etiquetas de dos caracteres a media escala
                tv_et.setTextScaleX(0.5f);
            } else {
                tv_et.setTextScaleX(1f);
            }
            tv_et.setText(xetiq);

            TextView tv;
            tv = grid.findViewById(R.id.grid_item_text_diasem);
            // Cells run in week rows, so the column gives the weekday. With Monday first, position
            // 8 shows index 1. Otherwise the letters shift by one, so position 0 shows index 6 and
            // position 8 shows index 0.
            if (DatosCompartidos.firstdayofweek == Calendar.MONDAY) {
                tv.setText(dias_semana[position % 7]);
            } else {  //se fuerza a que empiece en domingo
                tv.setText(dias_semana[(position + 6) % 7]);
            }

            tv = grid.findViewById(R.id.grid_item_text_notas);
            tv.setTextColor(colorPuntoNotasTransp);

            LinearLayout xll_celda = grid.findViewById(R.id.ll_celda);
            LinearLayout lb_celda = grid.findViewById(R.id.ll_borde);

            if ( cambiosfechaetiq.containsKey(fechax) ){
                tv_et.setTextColor(colorEtiqParaCambiar);
                lb_celda.setBackgroundResource(R.drawable.image_bg);

            }else{
                lb_celda.setBackgroundColor(0xffffff);

                if (arraycasillas[position].isEsDeOtroMes()) {
                    xll_celda.setBackgroundColor(Color.DKGRAY);
                    if (arraycasillas[position].isEsCambioTurno()) {
                        tv_et.setTextColor(colorEtiqCambioDeTurnoOtroMes);
                    } else {
                        tv_et.setTextColor(colorEtiqSinCambioDeTurnoOtroMes);
                    }

                } else {
                    if (arraycasillas[position].isEsCambioTurno()) {
                        tv_et.setTextColor(colorEtiqCambioDeTurnoMesActual);
                    } else {
                        tv_et.setTextColor(colorEtiqSinCambioDeTurnoMesActual);
                    }

                    if (arraycasillas[position].isEsFestivo() && DatosCompartidos.showfestivos) {
                        xll_celda.setBackgroundColor(Color.RED);
                    } else {
                        if (DatosCompartidos.background == 1) {
                            // Mode 1 cycles three colours by month; month 5 uses index (5 - 1) % 3
                            // = 1.
                            xll_celda.setBackgroundColor(colorMeses[(nmes - 1) % 3]);
                        } else if ((DatosCompartidos.background == 2)) { //Fondo iconos
                                xll_celda.setBackgroundResource(DatosCompartidos.getIcono(xetiq, Locale.getDefault().getLanguage()));
                        } else if ((DatosCompartidos.background == 3)) {
                            // Labels not found in hm_incidencias, and labels whose Incidencia has
                            // an empty colour, get white.
                            Incidencia incidencia = DatosCompartidos.hm_incidencias.get(xetiq);
                            if (incidencia != null) {
                                if (incidencia.getColor().equals("")) {
                                    xll_celda.setBackgroundColor(Color.WHITE);
                                } else {
                                    xll_celda.setBackgroundColor(FuncGeneBD.convertRGBToInt(incidencia.getColor()));
                                }
                            } else {
                                xll_celda.setBackgroundColor(Color.WHITE);
                            }
                        }
                    }
                }
            }

            //endregion
            return grid;
        }//Fin getView

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed to onBackPressed, so it also returns RESULT_CANCELED.
        switch (item.getItemId()) {
            case android.R.id.home  :
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies month grids to the pager from the views cache and creates each missing one with
     * creaGrid on first request. The constructor prebuilds the starting page and its two
     * neighbours, so those three months are loaded while the activity is created.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private final Context context;

        public MyPagerAdapter(Context context) {
            this.context = context;

            views = new HashMap<Integer, LinearLayout>();
            views.put(initialPage - 1, creaGrid(initialPage - 1, context));
            views.put(initialPage, creaGrid(initialPage, context));
            views.put(initialPage + 1, creaGrid(initialPage + 1, context));
        }

        @Override
        public int getCount() {
            return BorraVariosAct.MAXPAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // A cached layout is reattached as it is, without reloading data; only positions not
            // yet built query the database.
            LinearLayout view = views.get(position);
            if (view != null) {
                view = views.get(position);
                ((ViewPager) collection).addView(view);
            } else {
                view = creaGrid(position, context);
                views.put(position, view);
                ((ViewPager) collection).addView(view, 0);
            }

            return view;
        }

        /**
         * The detached layout stays in views, so it is reused if the page comes back.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((LinearLayout) view);
        }

        /**
         * Shows the progress dialog for the span of a pager update, during which new pages may be
         * built and loaded.
         */
        @Override
        public void startUpdate(View view) {
            pdd.show();
        }

        @Override
        public void finishUpdate(View view) {
            if (pdd.isShowing())
                pdd.dismiss();
        }

        /**
         * Nothing is saved or restored, so the pager keeps no state of its own across recreation,
         * and onCreate starts again from the current month.
         */
        @Override
        public void restoreState(Parcelable p, ClassLoader c) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

}
