/*
 * Robolectric tests of the groups feature against Firebase Auth and the Realtime Database from
 * inside the test process. Each test signs out, relaunches the app, and walks the screens by
 * building every next activity from the intent the previous one recorded. Remote state is checked
 * with one-shot reads of paths under users and grupos. Remote state is also changed with direct
 * writes that stand for other clients. Push messages are awaited by polling for a started service,
 * which is then run as MyFirebaseMessagingService to get the posted notification.
 */
package org.normetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normetor.objetos.Casilla;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;

import java.util.Date;
import java.util.Map;

/** Grupos: cuenta, mis grupos, peticiones con push, gestion, planilla y turno sincronizado. */
@RunWith(RobolectricTestRunner.class)
public class GruposTest {

    private MainActivity main;
    private Application app;
    /**
     * Incremented before each test body, so the first test uses 1 in its emails and group names.
     */
    private static int n = 0;  // el arbol y las cuentas viven en el proceso: nombres nuevos en cada test

    @Before
    public void arrancar() throws Exception {
        // Signed out before launch so the app starts with no Firebase user.
        FirebaseAuth.getInstance().signOut();
        main = Arranque.arrancar();
        app = RuntimeEnvironment.getApplication();
        // Drops starts recorded during the launch so abierta only sees what the test triggers.
        shadowOf(app).clearNextStartedActivities();
        n++;
    }

    // ---- Cuenta nueva y entrada

    @Test
    public void cuentaNuevaSubeElTurnoYEntrada() throws Exception {
        // Today has an original shift M before sign-up, so creating the account must upload it.
        String hoy = FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date());
        turnoLocal(hoy);
        GruposNewAccount alta = abrirAlta();
        // A three-character password must be refused with the minimum-length message.
        rellenarAlta(alta, "Ana", "ana" + n + "@correo.es", "abc");
        alta.findViewById(R.id.email_create_account_button).performClick();
        esperar();
        assertEquals(s(R.string.gruposnewaccount_tv_passwordminlong), mensaje());

        rellenarAlta(alta, "Ana", " ana" + n + "@correo.es ", "secreto1");  // con espacios, que no cuentan
        alta.findViewById(R.id.email_create_account_button).performClick();
        esperar();
        // A successful sign-up opens GruposList.
        assertEquals(GruposList.class.getName(), abierta().intent.getComponent().getClassName());
        // The new user's node must hold the name, a token and today's day as turno M with cambio
        // 0.
        String uid = uid();
        assertEquals("Ana", leer("users/" + uid + "/nombre"));
        assertNotNull(leer("users/" + uid + "/token"));
        assertEquals(dia("M", 0), diaRemoto(uid, hoy));

        FirebaseAuth.getInstance().signOut();
        GruposNewAccount otra = abrirAlta();
        // Signing up again with the same email after signing out must give the already-exists
        // message.
        rellenarAlta(otra, "Otra", "ana" + n + "@correo.es", "secreto2");
        otra.findViewById(R.id.email_create_account_button).performClick();
        esperar();
        assertEquals(s(R.string.gruposnewaccount_yaexisteusuario), mensaje());

        // Only the password is typed here. The sign-in that follows succeeds as the same uid, so
        // the email field already holds that account's address.
        GruposIdent ident = abrirGrupos();
        ((EditText) ident.findViewById(R.id.et_password1)).setText("malamala");
        ident.findViewById(R.id.b_signin).performClick();
        esperar();
        // A wrong password must produce the authentication failure message.
        assertEquals(s(R.string.gruposident_falloautenticacion), mensaje());

        ((EditText) ident.findViewById(R.id.et_password1)).setText("secreto1");
        ident.findViewById(R.id.b_signin).performClick();
        esperar();
        assertEquals(uid, uid());
        // A successful sign-in starts GruposList.
        assertEquals(GruposList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());  // una sola vez
    }

    // ---- Mis grupos

    @Test
    public void misGruposCrearAbrirYGestionar() throws Exception {
        GruposList lista = crearCuenta("Ana");
        String uid = uid();
        // A blank name must be refused.
        crearGrupo(lista, " ");
        assertEquals(s(R.string.gruposlist_nombregruponovacio), mensaje());
        // The creator is stored with value 1 under both the group and the user's group list, and 1
        // is the administrator mark the list shows.
        String grupo = crearGrupo(lista, "Planta" + n);
        assertEquals(1L, leer("grupos/" + grupo + "/" + uid));
        assertEquals(1L, leer("users/" + uid + "/grupos/" + grupo));
        // Creating a group with a name that is already taken must give the duplicate message.
        crearGrupo(lista, grupo);
        assertEquals(s(R.string.gruposlist_grupoyaexiste), mensaje());

        // The new group is the only row; its administrator icon is visible for the creator.
        View fila = fila(lista.findViewById(R.id.Lv_Grupos), 0);
        assertEquals(grupo, ((TextView) fila.findViewById(R.id.NombreGrupo)).getText().toString());
        assertEquals(View.VISIBLE, fila.findViewById(R.id.iv_administrador).getVisibility());
        ListView lv = lista.findViewById(R.id.Lv_Grupos);
        // Tapping the row opens the group screen with the group name as extra.
        lv.performItemClick(fila, 0, 0);
        assertEquals(grupo, abierta().intent.getStringExtra("nombreGrupo"));
        // The edit button opens management for a result under ACT_MODIFICAGRUPO.
        fila.findViewById(R.id.b_modificagrupo).performClick();
        IntentForResult gestion = abierta();
        assertEquals(DatosCompartidos.ACT_MODIFICAGRUPO, gestion.requestCode);
        assertEquals(grupo, gestion.intent.getStringExtra("grupo"));
        // The join button leads to GruposSendRequest, and the account button passes operacion M.
        lista.findViewById(R.id.b_unirsegrupo).performClick();
        assertEquals(GruposSendRequest.class.getName(), abierta().intent.getComponent().getClassName());
        lista.findViewById(R.id.b_micuenta).performClick();
        assertEquals("M", abierta().intent.getStringExtra("operacion"));

        FirebaseAuth.getInstance().signOut();
        // Without a signed-in user, GruposList must send the user to GruposIdent and finish.
        GruposList sinUsuario = Robolectric.buildActivity(GruposList.class).setup().get();
        assertEquals(GruposIdent.class.getName(), abierta().intent.getComponent().getClassName());
        assertTrue(sinUsuario.isFinishing());
    }

    // ---- Peticion de union con push, NO y SI

    @Test
    public void peticionDeUnionDenegadaYAceptada() throws Exception {
        // The first account creates the group. A second account is then created after signing out,
        // and b is its uid.
        String grupo = crearGrupo(crearCuenta("Ana"), "Planta" + n);
        FirebaseAuth.getInstance().signOut();
        GruposList listaB = crearCuenta("Benito");
        String b = uid();

        pedirUnion(listaB, grupo);
        // The administrator's push must start with the requester's name followed by an opening
        // parenthesis. The text is also the failure message.
        Notification peticion = entregarPush();
        assertTrue(texto(peticion), texto(peticion).startsWith("Benito ("));
        peticion.actions[1].actionIntent.send();  // NO
        esperar();
        // Answering NO leaves no membership, and the requester's next push carries the
        // not-accepted message.
        assertNull(leer("grupos/" + grupo + "/" + b));
        assertEquals(s(R.string.gruposesperarrespuestaservice_peticnoaceptada, grupo), texto(entregarPush()));

        pedirUnion(listaB, grupo);
        // Answering SI stores the requester with 0, the plain member value, in both places.
        entregarPush().actions[0].actionIntent.send();  // SI
        esperar();
        assertEquals(0L, leer("grupos/" + grupo + "/" + b));
        assertEquals(0L, leer("users/" + b + "/grupos/" + grupo));
        assertEquals(s(R.string.gruposesperarrespuestaservice_peticaceptada, grupo), texto(entregarPush()));
        // The new member's row shows no administrator icon.
        assertEquals(View.INVISIBLE, fila(listaB.findViewById(R.id.Lv_Grupos), 0).findViewById(R.id.iv_administrador).getVisibility());
    }

    // ---- Gestionar un grupo

    @Test
    public void gestionAdministradorQuitarSalirYBorrar() throws Exception {
        String grupo = crearGrupo(crearCuenta("Ana"), "Planta" + n);
        String a = uid();
        FirebaseAuth.getInstance().signOut();
        // unirse leaves the second account signed in and returns its uid.
        String b = unirse(crearCuenta("Benito"), grupo);

        // Signs back in as the first account, who administers the group.
        GruposList lista = entrar("Ana");
        fila(lista.findViewById(R.id.Lv_Grupos), 0).findViewById(R.id.b_modificagrupo).performClick();
        IntentForResult gestion = abierta();
        GruposModificaGrupo mod = Robolectric.buildActivity(GruposModificaGrupo.class, gestion.intent).setup().get();
        // Lets the member list load before the test writes a fake member.
        esperar();
        // llega un cambio del grupo: hasta leer los nombres la lista no tiene filas y salir no hace nada
        escribir("grupos/" + grupo + "/0", 0L);
        // runOneTask runs just the queued group change and leaves the name reads pending, so the
        // empty list can be seen.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ListView lv = mod.findViewById(R.id.Lv_Usuarios);
        lv.invalidateViews();
        assertNull(fila(lv, 0));
        // This press while the list is empty must do nothing.
        mod.findViewById(R.id.b_salirgrupo).performClick();
        esperar();
        // Once idle, three members are listed: the two accounts and the fake 0 entry.
        assertEquals(3, lv.getAdapter().getCount());
        mod.findViewById(R.id.b_salirgrupo).performClick();  // unico administrador con mas miembros
        assertEquals(s(R.string.gruposmodificagrupo_unicoadm), mensaje());

        // Promoting the second account sets value 1 in both the group and that user's group list.
        filaUsuario(mod, "Benito").findViewById(R.id.b_administrador).performClick();
        aceptarDialogo();
        assertEquals(1L, leer("grupos/" + grupo + "/" + b));
        assertEquals(1L, leer("users/" + b + "/grupos/" + grupo));

        // The removal must hit the chosen user even though a row before it disappears while the
        // dialog is open.
        filaUsuario(mod, "Benito").findViewById(R.id.b_eliminarusuario).performClick();
        escribir("grupos/" + grupo + "/0", null);  // sale otro con el dialogo abierto: las filas se mueven
        esperar();
        aceptarDialogo();
        assertNull(leer("grupos/" + grupo + "/" + b));
        assertNull(leer("users/" + b + "/grupos/" + grupo));

        mod.findViewById(R.id.b_salirgrupo).performClick();  // ultimo miembro: se borra el grupo
        aceptarDialogo();
        assertNull(leer("grupos/" + grupo));
        assertNull(leer("users/" + a + "/grupos"));
        // A RESULT_OK from management makes the list reload; the group is gone, so it is empty.
        shadowOf(lista).receiveResult(gestion.intent, Activity.RESULT_OK, null);
        assertEquals(0, ((ListView) lista.findViewById(R.id.Lv_Grupos)).getAdapter().getCount());
    }

    // ---- Planilla del grupo

    @Test
    public void planillaMuestraElTurnoDeCadaMiembro() throws Exception {
        String hoy = FuncGeneBD.DatetoStr("yyyy-MM-dd", new Date());
        // The first account uploads M for today.
        turnoLocal(hoy);
        String grupo = crearGrupo(crearCuenta("Ana"), "Planta" + n);
        String a = uid();
        FirebaseAuth.getInstance().signOut();
        // The local rows switch to N before the second account is created, so that account uploads
        // N.
        FuncGeneBD.runUpDelIns(DatosCompartidos.db, "update dias_turno_orig set etiqueta='N'");
        GruposList listaB = crearCuenta("Benito");
        String b = unirse(listaB, grupo);

        ListView lv = listaB.findViewById(R.id.Lv_Grupos);
        lv.performItemClick(fila(lv, 0), 0, 0);
        GruposVisuPlanilla planilla = Robolectric.buildActivity(GruposVisuPlanilla.class, abierta().intent).setup().get();
        esperar();
        // dd is the two-digit day taken from the yyyy-MM-dd string.
        String dd = hoy.substring(8);
        // tv_hashmap is keyed by uid and then by two-digit day, and relIduserNombre maps each uid
        // to its display name.
        assertEquals("M", planilla.tv_hashmap.get(a).get(dd).getText().toString());
        assertEquals("N", planilla.tv_hashmap.get(b).get(dd).getText().toString());
        assertEquals("Ana", planilla.relIduserNombre.get(a));
        assertEquals("Benito", planilla.relIduserNombre.get(b));

        // en el mes siguiente, un cambio remoto del mes dejado no llega a sus celdas
        planilla.findViewById(R.id.ib_right).performClick();
        esperar();
        // The write targets users/uid/diasturno/yyyy/MM/05 of the month that was left. The cell
        // for day 05 must still hold its two spaces.
        escribir("users/" + a + "/diasturno/" + hoy.substring(0, 7).replace('-', '/') + "/05", dia("X", 1));
        esperar();
        assertEquals("  ", planilla.tv_hashmap.get(a).get("05").getText().toString());
    }

    // ---- El turno sigue al local

    @Test
    public void cambiosDelDiaLleganAFirebase() throws Exception {
        Date hoy = new Date();
        // un dia a mitad de mes, que solo sale en la pagina de este mes
        Date otro = FuncGeneBD.CreaFecha(FuncGeneBD.GetDay(hoy) == 16 ? 17 : 16, FuncGeneBD.GetMes(hoy), FuncGeneBD.GetYear(hoy));
        String fhoy = FuncGeneBD.DatetoStr("yyyy-MM-dd", hoy), fotro = FuncGeneBD.DatetoStr("yyyy-MM-dd", otro);
        turnoLocal(fhoy);
        // un cambio sin turno original
        FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into cambiosturno(idturno,fechahoracambio,fecha,etiqueta,horas_cambio,sumar_anterior) values(1,'" + fotro + " 10:00:00','" + fotro + "','N',8,0)");
        crearCuenta("Carla");
        String uid = uid();
        assertEquals(dia("N", 1), diaRemoto(uid, fotro));

        // se toca hoy en el calendario: PestanyasAct, pestanya CambioTurnoAct, AnyadirCambio, ElegirEtiqCambio
        GridView grid = Arranque.paginaActual(main);
        // Finds today's cell by comparing each adapter item's date, so leading days do not matter.
        int pos = posicion(grid, fhoy);
        grid.performItemClick(grid.getChildAt(pos), pos, 0);
        PestanyasAct pest = Robolectric.buildActivity(PestanyasAct.class, abierta().intent).setup().get();
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(pest.getTabHost())).getSpecByTag("mitab1");
        ActivityController<CambioTurnoAct> c = Robolectric.buildActivity(CambioTurnoAct.class, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
        // The parent is set before setup so the child is created as a tab of PestanyasAct.
        shadowOf(c.get()).setParent(pest);  // Robolectric no arranca las pestanyas
        CambioTurnoAct cambios = c.setup().get();
        cambios.findViewById(R.id.AnyadirCambio).performClick();
        IntentForResult elegir = abierta();
        ElegirEtiqCambio eleg = Robolectric.buildActivity(ElegirEtiqCambio.class, elegir.intent).setup().get();
        // Index 1 of the shared tag list is chosen, and its tag is read so the expected remote
        // value matches.
        String etiq = DatosCompartidos.getIncidencias().get(1).getEtiqueta();
        ((ListView) eleg.findViewById(R.id.Lv_Incidencias)).performItemClick(null, 1, 1);
        esperar();
        // The pick reaches Firebase as cambio 1 before the comment dialog is even answered.
        assertEquals(dia(etiq, 1), diaRemoto(uid, fhoy));

        // de vuelta en CambioTurnoAct se borra el ultimo cambio: vuelve el original
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonAceptar).performClick();
        shadowOf(cambios).receiveResult(elegir.intent, shadowOf(eleg).getResultCode(), shadowOf(eleg).getResultIntent());
        esperar();
        // Row 1 is the change just added. Deleting it restores the remote original, turno M with
        // cambio 0.
        fila(cambios.findViewById(R.id.Lv_CambiosTurno), 1).findViewById(R.id.ButtonBorrar).performClick();
        aceptarDialogo();
        assertEquals(dia("M", 0), diaRemoto(uid, fhoy));

        // deshacer el cambio sin original en BorraVariosAct: el dia se borra en Firebase
        BorraVariosAct borra = Robolectric.buildActivity(BorraVariosAct.class, menu(DatosCompartidos.ACT_BORRAVARIOS)).setup().get();
        GridView gborra = Arranque.paginaActual(borra);
        // The cell index comes from the main grid, and BorraVariosAct's page shows the same month.
        int p = posicion(grid, fotro);
        gborra.performItemClick(gborra.getChildAt(p), p, 0);
        borra.findViewById(R.id.Baceptar).performClick();
        esperar();
        // Undoing a change that had no original removes the remote day node entirely, while today
        // stays untouched.
        assertNull(diaRemoto(uid, fotro));
        assertEquals(dia("M", 0), diaRemoto(uid, fhoy));
    }

    // ---- Ayudas: el usuario por las pantallas

    /** La ultima pantalla abierta, con su codigo; las anteriores se olvidan. */
    private IntentForResult abierta() {
        // Reads one recorded start and clears the rest, so each call only sees starts made after
        // the previous call.
        IntentForResult r = shadowOf(app).getNextStartedActivityForResult();
        shadowOf(app).clearNextStartedActivities();
        return r;
    }

    /** Pulsa la opcion del menu de MainActivity y devuelve la pantalla que arranca. */
    private Intent menu(int opcion) {
        // A RoboMenu filled by the activity's own onCreateOptionsMenu lets the item be found by
        // id. The item ids are the DatosCompartidos activity codes.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(opcion));
        return abierta().intent;
    }

    private GruposIdent abrirGrupos() {
        return Robolectric.buildActivity(GruposIdent.class, menu(DatosCompartidos.ACT_GRUPOSLIST)).setup().get();
    }

    private GruposNewAccount abrirAlta() {
        // The new-user button on GruposIdent opens the sign-up screen.
        GruposIdent ident = abrirGrupos();
        ident.findViewById(R.id.b_newuser).performClick();
        return Robolectric.buildActivity(GruposNewAccount.class, abierta().intent).setup().get();
    }

    /**
     * Both password fields get the same value, and the phone is a fixed number.
     */
    private static void rellenarAlta(Activity alta, String nombre, String email, String password) {
        ((EditText) alta.findViewById(R.id.et_nombre)).setText(nombre);
        ((EditText) alta.findViewById(R.id.et_email)).setText(email);
        ((EditText) alta.findViewById(R.id.et_password1)).setText(password);
        ((EditText) alta.findViewById(R.id.et_password2)).setText(password);
        ((EditText) alta.findViewById(R.id.et_telefono)).setText("600000000");
    }

    /** Alta de nombre+n@correo.es (clave "secreto1"); devuelve la lista de grupos que se abre. */
    private GruposList crearCuenta(String nombre) {
        // The email is the name plus n, matching what entrar types later, and the password is
        // always secreto1.
        GruposNewAccount alta = abrirAlta();
        rellenarAlta(alta, nombre, nombre + n + "@correo.es", "secreto1");
        alta.findViewById(R.id.email_create_account_button).performClick();
        esperar();
        return Robolectric.buildActivity(GruposList.class, abierta().intent).setup().get();
    }

    /** Cambia de usuario: sale y entra por GruposIdent con la cuenta de crearCuenta(nombre). */
    private GruposList entrar(String nombre) {
        // Signs out first, so GruposIdent opens on its sign-in form.
        FirebaseAuth.getInstance().signOut();
        GruposIdent ident = abrirGrupos();
        ((EditText) ident.findViewById(R.id.et_email)).setText(nombre + n + "@correo.es");
        ((EditText) ident.findViewById(R.id.et_password1)).setText("secreto1");
        ident.findViewById(R.id.b_signin).performClick();
        esperar();
        return Robolectric.buildActivity(GruposList.class, abierta().intent).setup().get();
    }

    /**
     * Returns the name unchanged; callers use it as the group key in database paths.
     */
    private String crearGrupo(GruposList lista, String nombre) {
        lista.findViewById(R.id.b_anyadegrupo).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.Et_grupo)).setText(nombre);
        d.findViewById(R.id.ButtonAceptar).performClick();
        esperar();
        return nombre;
    }

    /** El usuario de la lista busca el grupo por su principio y pide entrar. */
    private void pedirUnion(GruposList lista, String grupo) {
        lista.findViewById(R.id.b_unirsegrupo).performClick();
        GruposSendRequest pide = Robolectric.buildActivity(GruposSendRequest.class, abierta().intent).setup().get();
        ((EditText) pide.findViewById(R.id.Et_buscar)).setText(grupo.substring(0, 4));
        pide.findViewById(R.id.b_buscar).performClick();
        esperar();
        ListView lv = pide.findViewById(R.id.Lv_Buscar);
        // The first search is laid out so the second click's emptying of the list can be observed.
        fila(lv, 0);
        pide.findViewById(R.id.b_buscar).performClick();  // otra vez: mientras busca, la lista sin filas
        assertNull(fila(lv, 0));
        esperar();
        int pos = 0;
        while (!lv.getAdapter().getItem(pos).equals(grupo)) pos++;
        lv.performItemClick(fila(lv, pos), pos, 0);
        esperar();
    }

    /** Pide entrar, el administrador dice SI y llega la respuesta; devuelve el uid del usuario. */
    private String unirse(GruposList lista, String grupo) throws Exception {
        pedirUnion(lista, grupo);
        // Action 0 is SI.
        entregarPush().actions[0].actionIntent.send();
        esperar();
        // The second push is the acceptance delivered to the requester, who is still the signed-in
        // user.
        entregarPush();
        return uid();
    }

    /** Espera el push que el servidor FCM hace llegar, lo entrega al servicio y devuelve la notificacion. */
    private Notification entregarPush() throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so index 0 is the one this push posts.
        nm.cancelAll();
        // Tries up to 200 times, 50 ms apart, idling the main looper before each check.
        for (int i = 0; i < 200; i++) {
            esperar();
            Intent servicio = shadowOf(app).getNextStartedService();
            if (servicio != null) {
                // Runs the started service once with the recorded intent, as the system would
                // deliver it.
                Robolectric.buildService(MyFirebaseMessagingService.class, servicio).create().startCommand(0, 1);
                return shadowOf(nm).getAllNotifications().get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no llego ningun push");
    }

    // ---- Ayudas: mirar

    private String s(int id, Object... args) {
        // Formats the string resource with the given arguments in the app's locale.
        return app.getString(id, args);
    }

    private static String uid() {
        // Requires a signed-in user; with none the call chain fails.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** El turno original del dia en la base local: 'M'. */
    private static void turnoLocal(String fecha) {
        // Inserts an 8-hour M original shift in local table row for idturno 1.
        FuncGeneBD.runUpDelIns(DatosCompartidos.db, "insert into dias_turno_orig(idturno,fecha,etiqueta,horas_dia) values(1,'" + fecha + "','M',8)");
    }

    private static Object diaRemoto(String uid, String fecha) {
        // A yyyy-MM-dd date becomes the nested path yyyy/MM/dd under the user's diasturno node.
        return leer("users/" + uid + "/diasturno/" + fecha.replace('-', '/'));
    }

    private static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object leer(String ruta) {
        // The one-element array lets the anonymous listener hand the value out.
        Object[] valor = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { valor[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        // Idling is expected to let the callback run before returning. A missing path, a cancelled
        // read or a callback that has not come back all return null.
        esperar();
        return valor[0];
    }

    private static void escribir(String ruta, Object valor) {
        // Writing null deletes the node in Firebase. The write is not awaited here, so callers
        // idle afterwards.
        FirebaseDatabase.getInstance().getReference().child(ruta).setValue(valor);
    }

    private static Map<String, Object> dia(String turno, long cambio) {
        // cambio is a long because Firebase reads whole numbers back as Long, and Map equality
        // compares boxed types.
        return Map.of("turno", turno, "cambio", cambio);
    }

    private static String mensaje() {
        // The message of the most recent alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void aceptarDialogo() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
    }

    private static String texto(Notification notif) {
        // The notification's main text, which posts from this app are expected to carry.
        return notif.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** La fila pos de la lista, una vez dispuesta en pantalla. */
    private static View fila(ListView lv, int pos) {
        // Forces a 480 by 800 pixel measure and layout so the rows exist as children. pos beyond
        // the created rows yields null.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv.getChildAt(pos);
    }

    private static View filaUsuario(GruposModificaGrupo mod, String nombre) {
        ListView lv = mod.findViewById(R.id.Lv_Usuarios);
        // Scans every adapter row, laying out the list on each pass, until the name matches.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View f = fila(lv, i);
            if (((TextView) f.findViewById(R.id.NombreUsuario)).getText().toString().equals(nombre)) return f;
        }
        throw new AssertionError("sin fila de " + nombre);
    }

    private static int posicion(GridView grid, String fecha) {
        // Walks the adapter items and compares their dates as yyyy-MM-dd strings; no match fails
        // the test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (FuncGeneBD.DatetoStr("yyyy-MM-dd", ((Casilla) grid.getAdapter().getItem(i)).getFecha()).equals(fecha)) return i;
        }
        throw new AssertionError("sin casilla " + fecha);
    }
}
