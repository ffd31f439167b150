package com.rensatec.component.dm.akamai.interceptor

import android.app.Application
import com.rensatec.network.NetworkWorker

/**
 * The page's data manager for the edge interceptor: it holds the app's network worker; the
 * interceptor it would add is not in the tree.
 */
class AkamaiInterceptorDataManager(val networkWorker: NetworkWorker, val application: Application)
