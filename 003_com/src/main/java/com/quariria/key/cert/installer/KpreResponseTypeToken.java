/*
 * A Gson TypeToken subclass that gives KpreDownloadListener the KpreResponseBean Type.
 */
package com.quariria.key.cert.installer;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.KpreResponseBean;

final class KpreResponseTypeToken extends TypeToken<KpreResponseBean> { }
