/*
 * Shared constants, held as implicit public static final fields of an interface. They cover server
 * and static-file base URLs built by concatenation, HTTP header names and values, and competition
 * ids paired with news feed URLs. Also here are keys for passing data between components, names of
 * empty-state images, refresh intervals in milliseconds, and analytics and ad identifiers.
 */
package com.ralnolin.oncefutbol.commons;

public interface Constantes {
    //URL Datos
    String SERVER_URL_BASE = "http://server.example:8080/";
    String SERVER_URL_BASE_STATIC = "http://static.server.example/";
    /**
     * Joined at compile time to the base above, so that base must keep its trailing slash or the
     * path segments would run together.
     */
    String SERVER_URL_DATOS_BASE = SERVER_URL_BASE + "onceServer/ANDROID/";
    /**
     * Logo files live under the static host rather than under the data server.
     */
    String SERVER_URL_ARCHIVOS_BASE = SERVER_URL_BASE_STATIC + "teamLogos/";
    //Variables globales
    String CORREO_ELECTRONICO_RALNOLIN = "contacto@mail.example";
    String TELEFONO_RALNOLIN = "+15550100000";
    //Headers
    String HEADER_ACCEPT = "Accept";
    String HEADER_ACCEPT_VALOR = "application/json";
    /**
     * Versioned vendor media type, an alternative to the plain JSON Accept value above.
     */
    String HEADER_ACCEPT_VALOR_CON_VERSION = "application/vnd.ralnolin.once.standings-v2+json";
    String HEADER_ONCE = "Once-Info";
    String HEADER_ONCE_VALOR = "0.1.1";
    //Valores para las url de las competiciones
    String SANTANDER_ID = "192124";
    String PREMIER_ID = "191665";
    String CHAMPIONS_ID = "191630";
    String LIBERTADORES_ID = "64548";
    String SUDAMERICANA_ID = "64540";
    String SERIE_A_ID = "63424";
    String SERIE_B_ID = "63421";
    /**
     * SERIE_A_RSS_URL and SERIE_B_RSS_URL hold the same feed as this default, so those
     * competitions list the same news items.
     */
    String DEFAULT_RSS_URL = "https://radiolacalle.com/category/deportes/campeonato-ecuatoriano/feed";
    String SANTANDER_RSS_URL = "https://futbol.as.com/rss/futbol/primera.xml";
    String PREMIER_RSS_URL = "https://e00-marca.uecdn.es/rss/futbol/premier-league.xml";
    String CHAMPIONS_RSS_URL = "https://as.com/rss/futbol/champions.xml";
    String LIBERTADORES_RSS_URL = "https://radiolacalle.com/category/deportes/copa-libertadores/feed";
    String SUDAMERICANA_RSS_URL = "https://radiolacalle.com/category/deportes/sudamericana/feed";
    String SERIE_A_RSS_URL = "https://radiolacalle.com/category/deportes/campeonato-ecuatoriano/feed";
    String SERIE_B_RSS_URL = "https://radiolacalle.com/category/deportes/campeonato-ecuatoriano/feed";
    /**
     * A component reading a value must use the same key string as the one that stored it.
     */
    String KEY_LISTA_NOTICIAS = "listaNoticias";
    String KEY_ALINEACIONES_ID_EQUIPO = "idEquipoSeleccionado";
    String KEY_LIGA_SELECCIONADA = "ligaSeleccionada";
    String KEY_PARTIDO_SELECCIONADO = "partidoSeleccionado";
    String KEY_PARTIDO_SELECCIONADO_ID = "idPartidoSeleccionado";
    String KEY_CHAMPIONSHIPS_PROGRAMADOS = "championshipProgramados";
    String KEY_CHAMPIONSHIPS_FINALIZADOS = "championshipFinalizados";
    String KEY_CHAMPIONSHIPS_VIVO = "championshipEnVivo";
    String KEY_CHAMPIONSHIPS_TABLA = "championshipTabla";
    /**
     * Bare file names, not full URLs, for empty-state pictures.
     */
    String IMG_NOTICIAS_NO_DATA = "rssNoData@2x.png";
    String IMG_RESULTADOS_NO_DATA = "resultsNoData@2x.png";
    String IMG_CALENDARIO_NO_DATA = "scheduleNoData@2x.png";
    String IMG_TABLA_NO_DATA = "rankingsNoData@2x.png";
    /**
     * The products are computed in int. 300 * 1000 = 300000 is far below Integer.MAX_VALUE, but
     * any interval beyond about 2147483 seconds times 1000 would overflow.
     */
    int ACTUALIZACION_PERIODICA = 180 * 1000; //3 minutos en milisegundos
    int ACTUALIZACION_PERIODICA_INCIDENCIAS = 15 * 1000; //15 segundos en milisegundos
    int ACTUALIZACION_PERIODICA_TABLA = 300 * 1000; //5 minutos en milisegundos
    //ANALYTICS
    String ANALYTICS_ID = "YOUR_ANALYTICS_ID";
    String ANALYTICS_UI_ACTION = "UI Action";
    String ANALYTICS_SCHEDULE_SCREEN = "Schedule Screen";
    String ANALYTICS_PREVIOUS_MATCHES_SCREEN = "Previous Matches Screen";
    String ANALYTICS_NEWS_LIST_SCREEN = "News List Screen";
    String ANALYTICS_TABLE_SCREEN = "Table Screen";
    String ANALYTICS_SETTINGS_SCREEN = "Settings Screen";
    // table
    String ANALYTICS_SELECT_CHAMPIONSHIP = "Select championship";
    //boton de compartir incidencia
    String ANALYTICS_SHARE_INCIDENT = "Share incident";
    //ADMOB
    String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    String ADMOB_BANNER_TOP_ID = "YOUR_ADMOB_BANNER_TOP_ID";
    String ADMOB_BANNER_BOTTOM_ID = "YOUR_ADMOB_BANNER_BOTTOM_ID";
    String ADMOB_BANNER_QUAD_ID = "YOUR_ADMOB_BANNER_QUAD_ID";
    String ADMOB_VIDEO_REWARD_ID = "YOUR_ADMOB_VIDEO_REWARD_ID";
}
