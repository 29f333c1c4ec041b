/*
 * Checks whether a native WebView can run JavaScript and reports how long that took. The work runs
 * on mainDispatcher, where the WebView is created and driven. It loads a one-line page whose
 * script calls back through a JS interface, and a CompletableDeferred joins that callback with the
 * error callbacks. The outcome is sent as a diagnostic on ioDispatcher, and the WebView is torn
 * down in every case.
 */
package com.unity3d.ads.adplayer.probe

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.extensions.elapsedMillis
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.TimeSource

internal class AndroidWebViewProbe(
    private val context: Context,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val sdkScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) : WebViewProbe {

    /**
     * Returns at once. The probe runs in sdkScope, and callers never see its result.
     */
    override fun invoke() {
        sdkScope.launch(mainDispatcher) {
            runProbe()
        }
    }

    private suspend fun runProbe() {
        // Completed normally by the script callback, or exceptionally by a load error, whichever
        // comes first.
        val completion = CompletableDeferred<Unit>()
        // Keeps the WebView's own error text, which the failure report prefers over the exception
        // message.
        val firstErrorRef = AtomicReference<String?>(null)
        val start = TimeSource.Monotonic.markNow()

        var probe: WebView? = null
        try {
            probe = WebView(context)
            probe.settings.javaScriptEnabled = true
            // The exposed name "WVProbe" must match the one the page script calls and the one
            // removed in finally.
            probe.addJavascriptInterface(object {
                @JavascriptInterface
                @Suppress("unused")
                fun onSuccess() {
                    completion.complete(Unit)
                }
            }, "WVProbe")

            probe.webViewClient = object : WebViewClient() {
                // This older overload reports any load error and fails the probe.
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    firstErrorRef.set(description)
                    completion.completeExceptionally(RuntimeException(description))
                }

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    // Errors for subresources are ignored, because only the main page failing
                    // stops the script from running.
                    if (request.isForMainFrame) {
                        val reason = error.description.toString()
                        firstErrorRef.set(reason)
                        completion.completeExceptionally(RuntimeException(reason))
                    }
                }
            }

            // Minimal page whose script reports back through the JS interface.
            probe.loadData(
                "<html><script>if(1+1===2){WVProbe.onSuccess();}</script></html>",
                "text/html",
                "UTF-8"
            )
            // Waits at most 5000 ms. An exceptional completion makes await() throw, which is
            // handled by the catch block.
            val completed = withTimeoutOrNull(5000) { completion.await() }
            // A timeout is still reported as a probe time, with -1.0 as the value rather than a
            // failure. A callback after 120 ms is reported as the value elapsedMillis gives for
            // that duration.
            val latency = if (completed != null) elapsedMillis(start.elapsedNow()) else -1.0
            withContext(ioDispatcher) {
                sendDiagnosticEvent.invoke("native_webview_probe_time", value = latency)
            }
        } catch (e: Exception) {
            // If the WebView constructor itself threw, no error text was recorded and e.message is
            // used. The final fallback is "unknown".
            val reason = firstErrorRef.get() ?: e.message ?: "unknown"
            withContext(ioDispatcher) {
                sendDiagnosticEvent.invoke(
                    "native_webview_probe_failure",
                    tags = mapOf("reason" to reason)
                )
            }
        } finally {
            // This runs after success, failure or timeout. probe stays null when construction
            // failed, so both calls are skipped.
            probe?.removeJavascriptInterface("WVProbe")
            probe?.destroy()
        }
    }
}
