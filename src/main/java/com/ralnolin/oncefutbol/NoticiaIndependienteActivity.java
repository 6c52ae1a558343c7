/*
 * Shows one news item received as the "noticia" extra: its title, a header image that Ion loads in
 * the background and hides if it cannot be shown, and a body rendered in a WebView. The body is
 * whichever of three text fields is longest, wrapped in a style block that hides embedded images
 * and narrows wide elements, with a link to the full story appended. The bottom ad is set up in
 * onCreate and released in onDestroy, which is why it is kept in a field.
 */
package com.ralnolin.oncefutbol;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralnolin.oncefutbol.parser.NoticiaRSS;
import com.ralnolin.oncefutbol.utils.AdsConfig;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class NoticiaIndependienteActivity extends AppCompatActivity {
    private AdView publicidadBot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticia_independiente);

        // The returned AdView is kept so onDestroy can hand the same instance to
        // AdsConfig.destroyAds.
        publicidadBot = AdsConfig.setupBottomAd(findViewById(R.id.publicidadBot));

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without extras there is no news item to read, so the screen closes at the else branch.
        if (getIntent().getExtras() != null) {
            WebView webView = findViewById(R.id.webView);

            // The extra is read with a cast to NoticiaRSS and used directly below, so the caller
            // must put a NoticiaRSS under this key.
            NoticiaRSS noticia = (NoticiaRSS) getIntent().getExtras().get("noticia");

            ((TextView) findViewById(R.id.tvTituloNoticia)).setText(noticia.getTitle());

            final ImageView imageViewImagenNoticia = findViewById(R.id.imageViewNoticia);

            // The load runs asynchronously, so onCreate carries on and builds the body while the
            // image is still loading; the callback fires later with either an error or the filled
            // view.
            Ion.with(imageViewImagenNoticia)
                    .crossfade(true)
                    .load(noticia.getImageUrl())
                    .setCallback(new FutureCallback<ImageView>() {
                        @Override
                        public void onCompleted(Exception e, ImageView result) {
                            if (e != null) {
                                // Se utilizó el "gone" para escoder la imagen porque "invisible" muestra un espacio vacío
                                imageViewImagenNoticia.setVisibility(View.GONE);
                                return;
                            }
                            // A null result is treated like an error, collapsing the view instead
                            // of leaving a blank area.
                            if (result == null) {
                                imageViewImagenNoticia.setVisibility(View.GONE);
                                return;
                            }

                            // On success the view is left visible and only its size is logged.
                            Log.d("Noticia", "resultado: " + result.getWidth() + " alto: " + result.getHeight());
                        }
                    });

            // Ties favour the encoded content, and the media description wins only when strictly
            // longer than the description. For example, lengths 300, 300 and 100 pick the encoded
            // content; 100, 250 and 250 fall through to the description.
            StringBuilder contenidoNoticia;
            // Se obtiene el contenido de mayor cantidad caracteres al ser presentado
            if ((noticia.getContentEncoded().length() >= noticia.getMediaDescription().length()) && (noticia.getContentEncoded().length() >= noticia.getDescription().length())) {
                contenidoNoticia = noticia.getContentEncoded();
            } else if (noticia.getMediaDescription().length() > noticia.getDescription().length()) {
                contenidoNoticia = noticia.getMediaDescription();
            } else {
                contenidoNoticia = noticia.getDescription();
            }
            // Se edita una copia: al recrear la actividad el intent devuelve la misma noticia
            contenidoNoticia = new StringBuilder(contenidoNoticia);

            // Escondiendo todas las imágenes que vienen en el contenido codificado
            contenidoNoticia.insert(0, "<body><style type='text/css'> img { display:none; max-width:100%; height: initial;} div, p, span, a, iframe { max-width:100% !important; } body {padding: 0; margin:0; background: #191C29; color: #7C7C7C } a, a:visited {color: #FFB900; text-decoration: none}</style >");
            // Colocando el link al final de la noticia
            contenidoNoticia = contenidoNoticia.append("<br /><a style='display:block; margin: 20px 0' href='").append(noticia.getLink()).append("'>Ver noticia completa</a></body>");
            // Cargando la noticia con contenido html (seteado anteriormente) en UTF-8
            webView.loadDataWithBaseURL("", contenidoNoticia.toString(), "text/html", "UTF-8", "");
            // The WebChromeClient is set after the load call; it hands page events such as title
            // or progress changes to a default handler.
            webView.setWebChromeClient(new WebChromeClient());
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            // The toolbar's up arrow closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Ads are released before the base destroy runs, while the activity is still in a usable
        // state.
        AdsConfig.destroyAds(publicidadBot);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back also just closes this screen, returning to whatever launched it.
        finish();
    }

    // Hace transparentes la barra de estado y la barra de navegación
    private void transparentStatusAndNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

    }

    // Activa o desactiva los flags indicados en la ventana
    private void setWindowFlag(final int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
