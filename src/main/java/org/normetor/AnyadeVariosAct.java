/*
 * Shows a swipeable month calendar on which the user marks many days at once with the label of the
 * currently chosen button, then writes those marks to the local database. MyPagerAdapter builds
 * each month page with creaGrid, which loads that month's 42 cells from SQLite into
 * CasillasTodosMeses before giving the GridView a CeldaGridAdapter that paints them. Tapping a
 * cell toggles an entry in cambiosfechaetiq and repaints that date on the page and its two
 * neighbours, since leading and trailing days also appear on adjacent months. Accepting turns each
 * pending entry into either an original-day row or a change row, and, when groups are active,
 * queues the same dates in diasFirebase for DatosCompartidos to send. Cancelling, Back and the
 * toolbar Up arrow all return RESULT_CANCELED and discard the pending map.
 */
package org.normetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import java.util.Set;
import java.util.concurrent.Callable;

import org.normetor.objetos.Casilla;
import org.normetor.objetos.Dia;
import org.normetor.objetos.Incidencia;

public class AnyadeVariosAct extends AppCompatActivity{
    /**
     * Written by setAdapter listeners and read by the page-change listener; holds the pager that
     * shows one month per page.
     */
    private ViewPager viewPager;
    /**
     * Page position to page layout, filled by MyPagerAdapter; entries are only ever added, so a
     * page built once is reused when the user swipes back to it.
     */
    private HashMap<Integer, LinearLayout> views;
    private boolean Finalizado=false;
    private final long ONE_DAY = 86400000;
    TextView tv_mes;
    TextView tv_anyo;
    Date fechaActual = new Date();
    /**
     * Indexed with month minus one; onCreate replaces these values with the localized resource
     * array.
     */
    String[] mesesLargos = new String[]{"ENERO", "FEBRERO", "MARZO", "ABRIL", "MAYO", "JUNIO", "JULIO", "AGOSTO", "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE"};
    /**
     * Monday-first short weekday names, replaced in onCreate by a resource array; getView shifts
     * the index when the week starts on another day.
     */
    String[] dias_semana = new String[]{"L","M","X","J","V","S","D"};
    Button boton_elegido;
    ImageView imageAnim;
    AnimationDrawable animationAdel;
    AnimationDrawable animationAtras;
    /**
     * Page count for the pager; with initialPage at 250 the user can move about 250 months either
     * way from the current month.
     */
    static int MAXPAGES=500;
    MyPagerAdapter adapter;
    LinearLayout root;
    int focusedPage;
    /**
     * Page offset from initialPage recorded when a drag starts.
     */
    int pagActual;
    int pagAnterior;
    TextView tv_a_modificar;
    /**
     * Screen height minus 200dp, set in onCreate before the adapter exists; each of the six grid
     * rows gets a sixth of it.
     */
    private static int height;
    /**
     * Only entries 0 to 2 are reached, because getView indexes with (month - 1) % 3; for May that
     * is 4 % 3 = 1, giving 0xfffede15.
     */
    Integer[] colorMeses = new Integer[] {0xff69ff69, 0xfffede15, 0xff9b6cff, 0xff987a01, 0xffff9595, 0xff959595, 0xff972b95, 0xff972b2b, 0xff2b2b2b, 0xff2bc32b, 0xff2bc3c1, 0xffc3c3c1, 0xffc357c1};

    Integer[] colorMeses2 = new Integer[] {R.drawable.fondo_dianormal3amar, R.drawable.fondo_dianormal3azul, R.drawable.fondo_dianormal3verde};

    /**
     * Label text colours: red tones mark days that carry a stored change, black and grey mark days
     * without one, with the lighter shade used for days outside the page's month.
     */
    int colorEtiqCambioDeTurnoMesActual=0xfff54236;
    int colorEtiqCambioDeTurnoOtroMes=0xffff8a8a;
    int colorEtiqSinCambioDeTurnoMesActual=0xff000000;
    int colorEtiqSinCambioDeTurnoOtroMes=0xff666666;
    int colorFondoFestivo=0xffffaaaa;
    int colorPuntoNotas=0xffffff00;
    /**
     * Fully transparent, so the notes marker text is hidden.
     */
    int colorPuntoNotasTransp=0x00000000;
    /**
     * Text colour for a date that has a pending, unsaved label in cambiosfechaetiq.
     */
    int colorEtiqParaCambiar=0xf0ffff00;
    /**
     * Six weeks of seven columns, the fixed size of every Casilla array and every grid.
     */
    public static int maxDias=42;
    /**
     * Middle page, which always shows the month of fechaVisualizada.
     */
    int initialPage=MAXPAGES/2;
    /**
     * Shown in startUpdate and dismissed in finishUpdate of the pager adapter, so it must exist
     * before setAdapter.
     */
    private ProgressDialog pdd;
    boolean primeraEjecucion=false;
    /**
     * Pending edits: key is the date as "yyyy-MM-dd", value is the label text of the button chosen
     * when the cell was tapped; tapping the same date again removes it.
     */
    HashMap< String, String> cambiosfechaetiq = new HashMap<>();
    /**
     * One 42-cell array per month, keyed by getClaveAnyoMes such as "03_2024"; the loaders create
     * or patch it and getView and the click handlers read it.
     */
    HashMap<String, Casilla[]> CasillasTodosMeses = new HashMap<>();
    /**
     * First day of the month shown on initialPage; other pages are offset from it by whole months.
     */
    Date fechaVisualizada;

    /**
     * Entries queued for group sync, keyed "/yyyy/MM/dd" with the map form of a Dia.
     */
    HashMap<String, Object> diasFirebase = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.anyadevarios);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Computed before the pager is created because getView reads height for every cell.
        height=getHeightScreen() - (int) convertDpToPixel(200,this);

        // The label list and the month loaders in creaGrid read DatosCompartidos.db, so the
        // database must be open before the buttons and the adapter are built.
        if(DatosCompartidos.db==null || !DatosCompartidos.db.isOpen()) {
            DatosCompartidos.InitializeApp(this);
        }

        // Replace the inline arrays with the localized resource arrays.
        mesesLargos = getResources().getStringArray(R.array.meses);
        dias_semana = getResources().getStringArray(R.array.diassemanaAbrev);

        // The dialog is only configured here; the pager shows it while pages are being updated.
        pdd = new ProgressDialog(this);
        pdd.setMessage(getString(R.string.main_cargando));
        pdd.setIndeterminate(false);


        Button b1 = findViewById(R.id.Baceptar);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes every pending change, sets RESULT_OK and closes.
                GuardarCambiosYSalir();
            }
        });
        Button b2 = findViewById(R.id.Bcancelar);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is written; cambiosfechaetiq is dropped with the activity.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        // Truncates today to the first of its month so all page offsets are counted from the 1st.
        fechaVisualizada=calculaFechaVisualizada(fechaActual);

        tv_mes = findViewById(R.id.mesActual);
        tv_anyo = findViewById(R.id.anyoActual);

        // GetMes is used as 1 to 12, hence the minus one when indexing the month names.
        tv_mes.setText(mesesLargos[FuncGeneBD.GetMes(fechaVisualizada)-1]);
        tv_anyo.setText(String.valueOf(FuncGeneBD.GetYear(fechaVisualizada)));

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The constructor already builds the pages before, at and after initialPage.
        adapter = new MyPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Start in the middle so the user can swipe both to earlier and to later months.
        viewPager.setCurrentItem(initialPage);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING)  {
                    // Records the page offset from initialPage that was showing when the drag
                    // began.
                    pagAnterior=viewPager.getCurrentItem()-initialPage;
                }
            }
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            public void onPageSelected(int arg0) {
                // Example: selecting page 252 gives diffmes 2, so the header shows the month two
                // after fechaVisualizada.
                int diffmes=arg0-initialPage;
                Date f1 = FuncGeneBD.AddMonts(fechaVisualizada, diffmes);
                tv_anyo.setText(String.valueOf(FuncGeneBD.GetYear(f1)));
                tv_mes.setText(mesesLargos[FuncGeneBD.GetMes(f1)-1]);
            }
        });


        // Buttons for every label; the first one starts selected.
        creaScrollEtiq();

        // The free package, once marked expired, shows a message and ends the screen.
        if (getPackageName().equals(DatosCompartidos.nombrePaqueteFree)) {
                if (DatosCompartidos.expirado) {
                    FuncGeneBD.ponerMensajeYTerminar(this, getString(R.string.main_msg_download));
                }
        }

    }

    /**
     * Walks every pending date and decides per date whether it becomes the base entry or a change
     * over an existing one, then syncs and returns RESULT_OK.
     */
    private void GuardarCambiosYSalir() {

        for (String clave : cambiosfechaetiq.keySet()) {
            System.out.println("Key: "+clave+", Value: "+ cambiosfechaetiq.get(clave));
            // Hours and sumar_anterior of the chosen label are copied into the new row so it keeps
            // the label's values as of now.
            String xhoras=FuncGeneBD.runSelect(DatosCompartidos.db,"select horas from etiquetas where idetiqueta="+DatabaseUtils.sqlEscapeString(cambiosfechaetiq.get(clave)));
            String xsumaranterior=FuncGeneBD.runSelect(DatosCompartidos.db,"select sumar_anterior from etiquetas where idetiqueta="+DatabaseUtils.sqlEscapeString(cambiosfechaetiq.get(clave)));
            // The existence of a dias_turno_orig row for this date, within the whole table,
            // decides which of the two branches runs.
            String idPreCambioTurnoExiste=FuncGeneBD.runSelect(DatosCompartidos.db,"select iddia from dias_turno_orig where fecha='"+clave+"'");
            if (idPreCambioTurnoExiste==null) {
                // No original entry: the label becomes the date's base entry, with the label's
                // hours as horas_dia.
                FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into dias_turno_orig(idturno,fecha,etiqueta,horas_dia) values(" + DatosCompartidos.idturno + ",'" + clave + "'," + DatabaseUtils.sqlEscapeString(cambiosfechaetiq.get(clave)) + "," + xhoras + ")");

                // CAMBIOS EN FIREBASE

                if (DatosCompartidos.activoGrupos) {
                    // clave is "yyyy-MM-dd", so fixed offsets cut it; "2024-03-07" gives the key
                    // "/2024/03/07".
                    String anyo=clave.substring(0,4);
                    String mes=clave.substring(5,7);
                    String dia=clave.substring(8,10);
                    // The second Dia argument is 0 for a base entry and 1 in the change branch
                    // below.
                    diasFirebase.put("/"+anyo + "/" + mes+ "/" + dia ,new Dia(cambiosfechaetiq.get(clave), 0).toMap());
                }
            }
            else {  // Hay cambio.Si tenía etiqueta original , se guardan los cambios.
                // Timestamp stored as fechahoracambio; leeCambiosTurnofromDBLocal orders by it so
                // the latest change for a date wins.
                String fechaactualYHora = FuncGeneBD.DatetoStr("yyyy-MM-dd HH:mm:ss", new Date());

                System.out.println(cambiosfechaetiq.get(clave));
                // sumar_anterior is written as a quoted value taken from the label row.
                FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into cambiosturno(idturno,fechahoracambio,fecha,etiqueta,horas_cambio,sumar_anterior) values(" + DatosCompartidos.idturno + ",'" + fechaactualYHora + "','" + clave + "'," + DatabaseUtils.sqlEscapeString(cambiosfechaetiq.get(clave)) + "," + xhoras + ",'" + xsumaranterior + "')");

                // CAMBIOS EN FIREBASE
                if (DatosCompartidos.activoGrupos) {
                    String anyo=clave.substring(0,4);
                    String mes=clave.substring(5,7);
                    String dia=clave.substring(8,10);
                    diasFirebase.put("/"+anyo + "/" + mes+ "/" + dia ,new Dia(cambiosfechaetiq.get(clave), 1).toMap());
                }
            }
        }

        // CAMBIOS EN FIREBASE
        if (DatosCompartidos.activoGrupos) {
            // The collected map is handed to ActualizaListaFechasFirebase inside the callback
            // given to the connection call, not directly here.
            DatosCompartidos.conectaFirebaseUsuBD(new Callable<Void>() {
                public Void call() {
                    DatosCompartidos.ActualizaListaFechasFirebase (diasFirebase);
                    return null;
                }
            });
        }

        // The caller receives RESULT_OK after the writes have been issued.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    @Override
    public void onBackPressed(){
        // The result must be set before super.onBackPressed, which finishes the activity.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        super.onBackPressed();
    }

    /**
     * Adds one full-width button per entry of DatosCompartidos.getIncidencias, in list order, to
     * the ll_Etiq layout.
     */
    void creaScrollEtiq() {

        Button button;
        LinearLayout layout;

        layout = findViewById(R.id.ll_Etiq);

        for (int j = 0; j < DatosCompartidos.getIncidencias().size(); j++) {

            String lineaetiquetas=DatosCompartidos.getIncidencias().get(j).getEtiqueta();

                button = new Button(this);
                button.setText(lineaetiquetas);
                // The view id equals the list index, which buttonIncidListener uses to look the
                // label up again.
                button.setId(j);

                button.setOnClickListener(buttonIncidListener);

                // Red marks the selected label; the first button starts selected so boton_elegido
                // is set before any cell is tapped.
                if (j == 0) {
                    button.setBackgroundResource(R.drawable.btn_red);
                    boton_elegido = button;
                } else
                    button.setBackgroundResource(R.drawable.btn_green);

                button.setTextColor(Color.WHITE);
                button.setTextSize(28);
                button.setShadowLayer(2, 1, 1, Color.BLACK);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(1, 1, 1, 1);
                button.setLayoutParams(layoutParams);
                layout.addView(button);

        }
    }


    /**
     * Moves the red highlight to the tapped button and makes it boton_elegido, whose text
     * onItemClick stores for each tapped date.
     */
    View.OnClickListener buttonIncidListener = new View.OnClickListener() {
        public void onClick(View v) {
            int index;

            index = v.getId();
            String e = DatosCompartidos.getIncidencias().get(index).getEtiqueta();
            boton_elegido.setBackgroundResource(R.drawable.btn_green);
            v.setBackgroundResource(R.drawable.btn_red);
            boton_elegido = (Button) v;

        }
    };

    /**
     * densityDpi over 160 is the scale factor; 200dp at 320 dpi gives 200 × 2 = 400 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel; 400 px at 320 dpi gives 200 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    @Override
    public void onResume() {
        // The database may have been closed while the screen was in the background, so it is
        // reopened before pages or saves use it.
        super.onResume();
        // Abrir la base de datos
        if(DatosCompartidos.db==null || !DatosCompartidos.db.isOpen()) {
            DatosCompartidos.InitializeApp(this);
        }

    }

    /**
     * Full display height in pixels, the base for the height field.
     */
    public int getHeightScreen() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        return displaymetrics.heightPixels;
    }


    /**
     * Repaints one date in place on an already built page, using the same colour rules as getView,
     * so a tap does not rebuild the adapter.
     */
    private void ponerTextViewOfPage(int positionpage, String fechaarepintar) {

        LinearLayout ll=views.get(positionpage);
        // creaGrid puts the GridView as the first child of each page layout.
        GridView gridview=(GridView) ll.getChildAt(0);
        int lnmes=((CeldaGridAdapter) gridview.getAdapter()).nmes;
        int lanyo=((CeldaGridAdapter) gridview.getAdapter()).anyo;
        // The month is read from the page's adapter, so the right 42-cell array is used for that
        // page.
        Casilla[] c= CasillasTodosMeses.get(getClaveAnyoMes(lanyo,lnmes));

        int posicion=-1;

        // Finds the date's index among the 42 cells; if the date is not on this page, posicion
        // stays -1 and nothing is painted.
        for (int i = 0; i < maxDias; i++) {
            String f = FuncGeneBD.DatetoStr("yyyy-MM-dd", c[i].getFecha());
            if (f.equals(fechaarepintar)==true) posicion=i;
        }

        if (posicion != -1) {
            // GridView children are numbered from the first visible item; a cell that is not on
            // screen has no child and is painted by getView when it appears.
            int position = posicion - gridview.getFirstVisiblePosition();
            if (gridview.getChildAt(position) != null) {
                LinearLayout borde1 = (LinearLayout) gridview.getChildAt(position).findViewById(R.id.ll_borde);
                String etiq;
                // A pending change shows its new label with the highlighted border; otherwise the
                // stored label returns and the border colour 0xffffff has alpha 0, so it is
                // transparent.
                if (cambiosfechaetiq.containsKey(fechaarepintar)) {
                    etiq=cambiosfechaetiq.get(fechaarepintar);
                    borde1.setBackgroundResource(R.drawable.image_bg);
                } else {
                    etiq=c[posicion].getEtiq();
                    borde1.setBackgroundColor(0xffffff);
                }

                TextView iv_nota1 = (TextView) gridview.getChildAt(position).findViewById(R.id.grid_item_text_notas);
                iv_nota1.setTextColor(colorPuntoNotasTransp);


                LinearLayout ll_celda1 = (LinearLayout) gridview.getChildAt(position).findViewById(R.id.ll_celda);
                // As in getView, other-month grey and holiday red are kept.
                boolean pintarFondo = !c[posicion].isEsDeOtroMes() && !(c[posicion].isEsFestivo() && DatosCompartidos.showfestivos);
                // Mode 2 takes an icon for the label and mode 3 the label's own colour; mode 1
                // depends only on the month, so it needs no repaint here.
                if (pintarFondo && DatosCompartidos.background == 2) {

                    ll_celda1.setBackgroundResource(DatosCompartidos.getIcono(etiq, Locale.getDefault().getLanguage()));
                }
                if (pintarFondo && DatosCompartidos.background == 3) {
                    // A label with no Incidencia, or one with an empty colour, falls back to
                    // white.
                    Incidencia miturno = DatosCompartidos.hm_incidencias.get(etiq);
                    if (miturno!=null) {
                        if (!miturno.getColor().isEmpty()) {
                            ll_celda1.setBackgroundColor(FuncGeneBD.convertRGBToInt(miturno.getColor()));
                        } else
                            ll_celda1.setBackgroundColor(Color.WHITE);
                    }
                    else
                        ll_celda1.setBackgroundColor(Color.WHITE);
                }

                TextView tv1 = (TextView) gridview.getChildAt(position).findViewById(R.id.grid_item_text_label);

                // Text colour precedence: pending change first, then days outside the page's
                // month, then change against plain days.
                if (cambiosfechaetiq.containsKey(fechaarepintar)) {

                    tv1.setTextColor(colorEtiqParaCambiar);

                } else if (((CeldaGridAdapter)gridview.getAdapter()).nmes != FuncGeneBD.GetMes(FuncGeneBD.StrtoDate("yyyy-MM-dd", fechaarepintar))) {

                    if (c[posicion].isEsCambioTurno())
                        tv1.setTextColor(colorEtiqCambioDeTurnoOtroMes);
                    else
                        tv1.setTextColor(colorEtiqSinCambioDeTurnoOtroMes);
                } else {

                    // Queremos pintar de color distinto los días de cambio de turno y los que no

                    if (c[posicion].isEsCambioTurno())
                        tv1.setTextColor(colorEtiqCambioDeTurnoMesActual);
                    else
                        tv1.setTextColor(colorEtiqSinCambioDeTurnoMesActual);

                }
                // Two-character labels are squeezed to half width so they fit the cell.
                if (etiq.length() == 2)
                    tv1.setTextScaleX(0.5f);
                else
                    tv1.setTextScaleX(1);
                tv1.setText(etiq);

            }
        }
    }

    public void vishashmap(HashMap hm){
        Set<?> s=hm.keySet();
        Iterator<?> i=s.iterator();
        while(i.hasNext()){
            Object clave=i.next();
            hm.get(clave.toString()).toString();

        }

    }
    /**
     * Builds the page at positionpage: the month is fechaVisualizada moved by the page's offset
     * from initialPage, e.g. page 248 is two months back.
     */
    public LinearLayout creaGrid(int positionpage,Context context){

        int diffmes=positionpage-initialPage;
        Date f1 = FuncGeneBD.AddMonts(fechaVisualizada, diffmes);

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        // Seven columns, one per weekday, filled by a CeldaGridAdapter over 42 cells.
        final GridView gv_calendario = new GridView(this);
        gv_calendario.setNumColumns(7);
        gv_calendario.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gv_calendario.setColumnWidth(60);
        gv_calendario.setGravity(Gravity.CENTER_HORIZONTAL);
        gv_calendario.setBackgroundColor(Color.BLACK);
        gv_calendario.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv_calendario.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Toggles the tapped date in cambiosfechaetiq with the selected button's label, then
            // repaints the date on this page and both neighbours, where the same date can appear
            // as a leading or trailing day.
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                tv_a_modificar = view.findViewById(R.id.grid_item_text_label);
                // Page, month and year come from the adapter because the listener is shared by no
                // state other than the grid it is attached to.
                int positionpage=((CeldaGridAdapter) parent.getAdapter()).positionPage;
                int nmes=((CeldaGridAdapter) parent.getAdapter()).nmes;
                int anyo=((CeldaGridAdapter) parent.getAdapter()).anyo;

                Casilla[] c= CasillasTodosMeses.get(getClaveAnyoMes(anyo,nmes));
                String etiqueta=c[position].getEtiq();
                String fecharellamada=FuncGeneBD.DatetoStr("yyyy-MM-dd",c[position].getFecha());

                LinearLayout borde1= view.findViewById(R.id.ll_borde);

                // Cambiar el color del fondo

                if (cambiosfechaetiq.containsKey(fecharellamada)) {
                    // Second tap on a pending date undoes it and clears the highlighted border.
                    borde1.setBackgroundColor(0xffffff);
                    cambiosfechaetiq.remove(fecharellamada);
                } else {
                    borde1.setBackgroundResource(R.drawable.image_bg);

                    cambiosfechaetiq.put(fecharellamada, boton_elegido.getText().toString());
                }
                ponerTextViewOfPage(positionpage,fecharellamada);
                ponerTextViewOfPage(positionpage-1,fecharellamada);
                ponerTextViewOfPage(positionpage+1,fecharellamada);
            }
        });

        // The page covers 42 consecutive days from the start of the week containing the 1st.
        Date fechaini = calculaFechaini(FuncGeneBD.GetMes(f1),FuncGeneBD.GetYear(f1));
        Date fechafin = calculaFechafin(FuncGeneBD.GetMes(f1),FuncGeneBD.GetYear(f1));
        // leeTurnofromDBLocal must run first: it creates the month's array, and the three
        // following loaders patch that same array.
        leeTurnofromDBLocal(fechaini,fechafin,FuncGeneBD.GetMes(f1),FuncGeneBD.GetYear(f1));
        leeCambiosTurnofromDBLocal(fechaini,fechafin,FuncGeneBD.GetMes(f1),FuncGeneBD.GetYear(f1));
        leerFestivosfromDB(fechaini,fechafin,FuncGeneBD.GetMes(f1),FuncGeneBD.GetYear(f1));
        leerFechasConNotasfromDB(fechaini,fechafin,FuncGeneBD.GetMes(f1),FuncGeneBD.GetYear(f1));
        // The adapter is set only after the data is in CasillasTodosMeses, since getView reads it.
        gv_calendario.setAdapter(new CeldaGridAdapter(this, f1,positionpage));

        ll.addView(gv_calendario);

        return ll;
    }

    /**
     * Expects the first of a month: adding 35 days always lands in the next month, e.g. 1 February
     * in a 28-day year gives 8 March, truncated to 1 March.
     */
    public Date fechaSiguienteMes(Date fecha) {
        Date fecharet = null;
        Date fechaprox=FuncGeneBD.DateAdd(fecha, 35);
        fecharet=calculaFechaVisualizada(fechaprox);
        return fecharet;
    }


    /**
     * From the first of a month, going back 15 days lands in the previous month, e.g. 1 March
     * gives 14 February, truncated to 1 February.
     */
    public Date fechaAnteriorMes(Date fecha) {
        Date fecharet = null;
        Date fechaprox=FuncGeneBD.DateAdd(fecha, -15);
        fecharet=calculaFechaVisualizada(fechaprox);
        return fecharet;
    }

    public Date calculaFechaVisualizada(Date fecha){
        // Rebuilds the date from month and year only, which drops the day and the time of day.
        Date da = FuncGeneBD.StrtoDate("dd-MM-yyyy", "01-" + FuncGeneBD.GetMes(fecha) + "-" + FuncGeneBD.GetYear(fecha));
        return da;
    }

    public Date calculaFechaFinalInicial(int mes, int anyo) {

        // Goes from the 15th so adding two months never overflows a short month; November 2023
        // gives 15 January 2024, and the result is the last grid day of January.
        Date da = FuncGeneBD.AddMonts(FuncGeneBD.StrtoDate("dd/MM/yyyy", "15/" + mes + "/" + anyo), 2);
        Date fechafin=calculaFechafin(FuncGeneBD.GetMes(da), FuncGeneBD.GetYear(da));

        return fechafin;
    }

    public Date calculaFechaini(int mes, int anyo) {
        Date fecha=FuncGeneBD.StrtoDate("dd/MM/yyyy", "01/" + mes + "/" + anyo);

        // Steps back to the first day of the week containing the 1st, as set by
        // DatosCompartidos.firstdayofweek.
        Date da=FuncGeneBD.GetFirstDayOfWeek(fecha,DatosCompartidos.firstdayofweek);

        return da;
    }

    public Date calculaFechafin(int mes, int anyo) {
        // 41 days after the first cell is the 42nd cell, the inclusive end of the page's range.
        Date fecha=FuncGeneBD.DateAdd(calculaFechaini(mes,anyo),41);
        return fecha;
    }

    /**
     * Builds a blank 42-cell month with no labels: Sundays start as holidays and cells outside the
     * month are flagged, then the array replaces any stored one for the month.
     */
    private void InitCasillas(Date fechaini,Date fechafin,int mes,int anyo) {

        Casilla[] lista_c=new Casilla[maxDias];
        for (int z = 0; z < maxDias; z++)
            lista_c[z]=new Casilla(" ");

        GregorianCalendar lf= new GregorianCalendar();
        lf.setTime(fechaini);
        Date f=fechaini;

        for(int i=0;i<maxDias;i++){
            lista_c[i].setEtiq(" ");
            lista_c[i].setEsCambioTurno(false);
            lista_c[i].setFecha(f);
            if (FuncGeneBD.DiaSemana(f)==Calendar.SUNDAY) lista_c[i].setEsFestivo(true);
            else lista_c[i].setEsFestivo(false);
            if (FuncGeneBD.GetMes(f)!= mes) lista_c[i].setEsDeOtroMes(true);
            else lista_c[i].setEsDeOtroMes(false);
            f=FuncGeneBD.DateAdd(f,1);

        }
        CasillasTodosMeses.put(getClaveAnyoMes(anyo,mes),lista_c);


    }

    /**
     * Creates a fresh 42-cell array for the month, then overlays the original labels of the
     * current turn from dias_turno_orig.
     */
    public void leeTurnofromDBLocal(Date fechaini,Date fechafin,int mes,int anyo) {

        Casilla[] lista_c=new Casilla[maxDias];
        for (int z = 0; z < maxDias; z++)
            lista_c[z]=new Casilla(" ");
        GregorianCalendar fa=new GregorianCalendar();
        fa.setTime(fechaini);

        Date f=fechaini;

        // Each cell gets its date; Sundays start as holidays, and days outside mes are flagged for
        // grey painting.
        for(int i=0;i<maxDias;i++){
            lista_c[i].setEtiq(" ");
            lista_c[i].setEsCambioTurno(false);
            lista_c[i].setConNotas(false);
            lista_c[i].setFecha(f);
            if (FuncGeneBD.DiaSemana(f)==Calendar.SUNDAY) lista_c[i].setEsFestivo(true);
            else lista_c[i].setEsFestivo(false);
            if (FuncGeneBD.GetMes(f)!= mes) lista_c[i].setEsDeOtroMes(true);
            else lista_c[i].setEsDeOtroMes(false);
            f=FuncGeneBD.DateAdd(f,1);

        }

        try {
            String whereclause = "select iddia,fecha,etiqueta,horas_dia from dias_turno_orig " +
                    " where idturno=" + DatosCompartidos.idturno + " and fecha between '" +
                    FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaini) + "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechafin)+"'";
            Cursor cDatos = DatosCompartidos.db.rawQuery(whereclause, null);
            if (cDatos.moveToFirst()) {
                do {

                    Integer codigo= cDatos.getInt(cDatos.getColumnIndexOrThrow("iddia"));
                    String fecha= cDatos.getString(cDatos.getColumnIndexOrThrow("fecha"));
                    String etiq = cDatos.getString(cDatos.getColumnIndexOrThrow("etiqueta"));
                    float horas_dia= cDatos.getFloat(cDatos.getColumnIndexOrThrow("horas_dia"));

                    GregorianCalendar fb=new GregorianCalendar();
                    fb.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd",fecha));
                    // Day offset from the first cell; a row dated three days after fechaini lands
                    // in cell 3.
                    int nd=FuncGeneBD.restaFechas(fb,fa);

                    Casilla ca=lista_c[nd];
                    ca.setEtiq(etiq);

                } while (cDatos.moveToNext());
            }
            cDatos.close();
            // Stored only after the query finished without an exception, replacing any earlier
            // array for the month, so rebuilding a page reloads from the database.
            CasillasTodosMeses.put(getClaveAnyoMes(anyo,mes),lista_c);
        } catch (Exception e) {
           System.out.println(e.getMessage());
        }

    }

    /**
     * Two-digit month, underscore, year; (2024, 3) gives "03_2024".
     */
    public String getClaveAnyoMes(int anyo,int nmes){

        return String.format("%02d", nmes)+"_"+String.valueOf(anyo);
    }

    /**
     * Patches the month's array with stored changes for the current turn and flags those cells as
     * changed.
     */
    public void leeCambiosTurnofromDBLocal(final Date fechaini,final Date fechafin,int mes,int anyo) {

        GregorianCalendar fa=new GregorianCalendar();
        fa.setTime(fechaini);

        Casilla[] lista_c=CasillasTodosMeses.get(getClaveAnyoMes(anyo,mes));
        try {
            String whereclause = "select idcambio,fecha,etiqueta,horas_cambio,fechahoracambio,sumar_anterior,observacion from cambiosturno " +
                    "where idturno=" + DatosCompartidos.idturno + " and fecha between  '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaini) +
                    "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechafin)+"' order by fechahoracambio";
            Cursor cDatos = DatosCompartidos.db.rawQuery(whereclause, null);
            if (cDatos.moveToFirst()) {
                do {

                    String fecha= cDatos.getString(cDatos.getColumnIndexOrThrow("fecha"));
                    String etiq = cDatos.getString(cDatos.getColumnIndexOrThrow("etiqueta"));
                    String observacion=cDatos.getString(cDatos.getColumnIndexOrThrow("observacion"));
                    int sumaranterior=cDatos.getInt(cDatos.getColumnIndexOrThrow("sumar_anterior"));

                    Integer idcambio= cDatos.getInt(cDatos.getColumnIndexOrThrow("idcambio"));
                    float horas_cambio= cDatos.getFloat(cDatos.getColumnIndexOrThrow("horas_cambio"));
                    String fechahoracambio= cDatos.getString(cDatos.getColumnIndexOrThrow("fechahoracambio"));

                    GregorianCalendar fb=new GregorianCalendar();
                    fb.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd",fecha));
                    int nd=FuncGeneBD.restaFechas(fb,fa);

                    Casilla ca=lista_c[nd];
                    ca.setEtiq(etiq);
                    ca.setEsCambioTurno(true);

                } while (cDatos.moveToNext());
            }
            cDatos.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }


    }

    /**
     * Adds holidays from the festivos table to the Sundays already flagged; the query is not
     * limited to the current turn.
     */
    public void leerFestivosfromDB(Date fechaini,Date fechafin,int mes,int anyo) {

        GregorianCalendar fa=new GregorianCalendar();
        fa.setTime(fechaini);

        Casilla[] lista_c=CasillasTodosMeses.get(getClaveAnyoMes(anyo,mes));

        try {
            String whereclause = "select fecha from festivos where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaini) +
                    "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechafin)+"'";
            Cursor cDatos = DatosCompartidos.db.rawQuery(whereclause, null);
            if (cDatos.moveToFirst()) {
                do {

                    String fecha= cDatos.getString(cDatos.getColumnIndexOrThrow("fecha"));
                    GregorianCalendar fb=new GregorianCalendar();
                    fb.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd",fecha));

                    int nd=FuncGeneBD.restaFechas(fb,fa);

                    Casilla ca=lista_c[nd];

                    ca.setEsFestivo(true);

                } while (cDatos.moveToNext());
            }
            cDatos.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }


    }

    /**
     * Flags the cells whose dates have at least one note; distinct keeps one row per date.
     */
    public void leerFechasConNotasfromDB(Date fechaini,Date fechafin,int mes,int anyo) {

        GregorianCalendar fa=new GregorianCalendar();
        fa.setTime(fechaini);

        Casilla[] lista_c=CasillasTodosMeses.get(getClaveAnyoMes(anyo,mes));

        try {
            String whereclause = "select distinct fecha from notas where fecha between '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechaini) +
                    "' and '" + FuncGeneBD.DatetoStr("yyyy-MM-dd", fechafin)+"'";
            Cursor cDatos = DatosCompartidos.db.rawQuery(whereclause, null);
            if (cDatos.moveToFirst()) {
                do {

                    String fecha= cDatos.getString(cDatos.getColumnIndexOrThrow("fecha"));
                    GregorianCalendar fb=new GregorianCalendar();
                    fb.setTime(FuncGeneBD.StrtoDate("yyyy-MM-dd",fecha));

                    int nd=FuncGeneBD.restaFechas(fb,fa);

                    Casilla ca=lista_c[nd];

                    ca.setConNotas(true);

                } while (cDatos.moveToNext());
            }
            cDatos.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }


    }

    /**
     * Reloads the label list and lookup map from the etiquetas table in norden order, clearing
     * both first; the list and the map each get their own Incidencia object.
     */
    public void leeEtiquetasfromDBLocal() {

        DatosCompartidos.getIncidencias().clear();
        DatosCompartidos.hm_incidencias.clear();
        try {
            Cursor cDatos = DatosCompartidos.db.rawQuery("SELECT idetiqueta,descripcion,horas,sumar_anterior FROM etiquetas order by norden", null);
            if (cDatos.moveToFirst()) {
                do {
                    String idetiqueta = cDatos.getString(cDatos.getColumnIndexOrThrow("idetiqueta"));
                    String descripcion = cDatos.getString(cDatos.getColumnIndexOrThrow("descripcion"));
                    float horas = cDatos.getFloat(cDatos.getColumnIndexOrThrow("horas"));
                    int sumar_anterior = cDatos.getInt(cDatos.getColumnIndexOrThrow("sumar_anterior"));

                    DatosCompartidos.getIncidencias().add(new Incidencia(idetiqueta, descripcion, horas,sumar_anterior));
                    DatosCompartidos.hm_incidencias.put(idetiqueta,new Incidencia(idetiqueta, descripcion, horas,sumar_anterior));
                } while (cDatos.moveToNext());
            }
            cDatos.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }


    /**
     * Paints one month page; it keeps the month, year and pager position that the click handler
     * reads back from it.
     */
    public class CeldaGridAdapter extends BaseAdapter {

        Context MyContext;
        public String[] array_ids = new String[maxDias];
        public int positionPage;
        int nmes;
        int anyo;
        Date xfecha;
        Date fechaini;

        public CeldaGridAdapter(Context contexto, Date fecha, int position) {
            this.MyContext = contexto;
            nmes = FuncGeneBD.GetMes(fecha);
            anyo = FuncGeneBD.GetYear(fecha);
            // Same first cell as creaGrid used when loading, so cell positions match the stored
            // array.
            fechaini = calculaFechaini(nmes, anyo);
            positionPage = position;
            xfecha = fechaini;
        }

        @Override
        public int getCount() {
            // Always six weeks, whatever the month's length.
            return maxDias;
        }

        @Override
        public Object getItem(int position) {
            // Cells carry no item objects; the click handler reads CasillasTodosMeses directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled cell when the grid offers one, so every attribute set below must
            // be set on both paths.
            View view=convertView;
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.grid_item, null);
            }
            // Six rows share the height computed in onCreate.
            view.setMinimumHeight(height/6);
            int altoCelda=height/6;

            String etiq;

            Casilla[] c= CasillasTodosMeses.get(getClaveAnyoMes(anyo,nmes));

            TextView num_dia = (TextView) view.findViewById(R.id.grid_item_text_diames);
            num_dia.setText(FuncGeneBD.DatetoStr("d", c[position].getFecha()));
            TextView tv = (TextView) view.findViewById(R.id.grid_item_text_label);
            tv.setShadowLayer(4.0f, 2.0f, 2.0f, Color.WHITE);
            final String fechatotext=FuncGeneBD.DatetoStr("yyyy-MM-dd", c[position].getFecha());

            // A pending label overrides the stored one on screen until saved or cancelled.
            if (cambiosfechaetiq.containsKey(fechatotext)) {
                etiq=cambiosfechaetiq.get(fechatotext);
            } else {
                etiq=c[position].getEtiq();
            }
            if (etiq.length() == 2)
                tv.setTextScaleX(0.5f);
            else
                tv.setTextScaleX(1);
            tv.setText(etiq);
            TextView diasemana = (TextView) view.findViewById(R.id.grid_item_text_diasem);

            // The names are Monday-first; any other start day is treated as Sunday-first, so
            // position 0 reads index 6 ("D") and position 1 reads index 0 ("L").
            if (DatosCompartidos.firstdayofweek == Calendar.MONDAY)
                diasemana.setText(dias_semana[position % 7]);
            else
                diasemana.setText(dias_semana[(position + 6) % 7]);

            TextView iv_nota = (TextView) view.findViewById(R.id.grid_item_text_notas);
            iv_nota.setTextColor(colorPuntoNotasTransp);

            LinearLayout ll_celda = (LinearLayout) view.findViewById(R.id.ll_celda);

            LinearLayout borde = (LinearLayout) view.findViewById(R.id.ll_borde);

                // A pending change sets the pending text colour and the highlighted border; the
                // cell fill is not changed in this branch.
                if (cambiosfechaetiq.containsKey(fechatotext)) {

                    tv.setTextColor(colorEtiqParaCambiar);
                    borde.setBackgroundResource(R.drawable.image_bg);

                } else {
                    // Alpha 0, so the border is transparent for unchanged cells.
                    borde.setBackgroundColor(0xffffff);

                // Days outside the page's month get a dark grey fill and the lighter label
                // colours.
                if (c[position].isEsDeOtroMes()) {
                    ll_celda.setBackgroundColor(Color.DKGRAY);
                    if (c[position].isEsCambioTurno())
                        tv.setTextColor(colorEtiqCambioDeTurnoOtroMes);
                    else
                        tv.setTextColor(colorEtiqSinCambioDeTurnoOtroMes);
                } else {

                    // Queremos pintar de color distinto los días de cambio de turno y los que no

                    if (c[position].isEsCambioTurno())
                        tv.setTextColor(colorEtiqCambioDeTurnoMesActual);
                    else
                        tv.setTextColor(colorEtiqSinCambioDeTurnoMesActual);
                    // Holiday red applies only when DatosCompartidos.showfestivos is on; otherwise
                    // the background mode decides.
                    if (c[position].isEsFestivo() && DatosCompartidos.showfestivos)
                        ll_celda.setBackgroundColor(Color.RED);
                    else {
                        // Mode 1 cycles through three colours by month.
                        if (DatosCompartidos.background == 1)
                            ll_celda.setBackgroundColor(colorMeses[(nmes-1) % 3]);
                        else {
                            if (DatosCompartidos.background == 2) {

                                ll_celda.setBackgroundResource(DatosCompartidos.getIcono(etiq, Locale.getDefault().getLanguage()));
                            }
                            if (DatosCompartidos.background == 3) {
                                // Mode 3 uses the label's colour; a missing Incidencia or an empty
                                // colour gives white.
                                Incidencia miturno = DatosCompartidos.hm_incidencias.get(etiq);
                                if (miturno!=null) {
                                    if (miturno.getColor().equals(""))
                                        ll_celda.setBackgroundColor(Color.WHITE);
                                    else
                                        ll_celda.setBackgroundColor(FuncGeneBD.convertRGBToInt(miturno.getColor()));

                                } else
                                    ll_celda.setBackgroundColor(Color.WHITE);

                            }
                        }
                    }
                }
                }

            return view;
        }




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {

            // The toolbar Up arrow takes the same path as Back, so the caller gets
            // RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Serves month pages by position, building each one with creaGrid on first use and keeping it
     * in views afterwards.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private final Context context;

        public MyPagerAdapter(Context context) {
            this.context = context;

            // The shared views map is created here, then the current month and its two neighbours
            // are built before the pager asks for them.
            views = new HashMap<Integer, LinearLayout>();

            views.put(initialPage-1,creaGrid(initialPage-1,context));
            views.put(initialPage,creaGrid(initialPage,context));
            views.put(initialPage+1,creaGrid(initialPage+1,context));

        }

        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(View container, int position) {

            // A cached page is reattached as is, without querying the database again.
            Object item=views.get(position);

            if (item!=null){

                View view = views.get(position);
                ((ViewPager) container).addView(view);
                return view;

            } else {

                // A page not yet built is created for its position and cached before being added.
                final LinearLayout layout_paginas = creaGrid(position, context);
                views.put(position, layout_paginas);

                ((ViewPager) container).addView(layout_paginas, 0);
                return layout_paginas;
            }


        }

        @SuppressWarnings("deprecation")
        @Override
        public void destroyItem(View container, int position, Object object) {
            // Only detaches the view; the layout stays in views for later reuse.
            LinearLayout ll=(LinearLayout) object;
            ((ViewPager) container).removeView(ll);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, as instantiateItem returns the layout itself.
            return view == object;
        }

        @Override
        public void finishUpdate(View view) {
            // Closes the dialog that startUpdate opened once the pager has finished a batch of
            // page changes.
            if ( pdd.isShowing() ) {
                pdd.dismiss();
            }
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) { }

        /**
         * No state is saved, so the pager does not restore page contents from this adapter.
         */
        @Override
        public Parcelable saveState() { return null; }

        @Override
        public void startUpdate(View arg0) {
            // Opened at the start of each batch of page changes and closed in finishUpdate.
            pdd.show();

        }

        @Override
        public int getCount() {
            // Fixed page count; the position of the current month is initialPage, its midpoint.
            return MAXPAGES;
        }
    }
}
