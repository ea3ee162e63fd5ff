package org.normetor;

import androidx.appcompat.app.AppCompatActivity;

// PROVISIONAL: la lista de grupos llega con el issue de grupos
public class GruposList extends AppCompatActivity {
}
