/*
 * Obtains a connection for a call, wraps it in an exchange, and passes the request on down the
 * interceptor chain. Under the call's lock it first checks that the call still expects exchanges
 * and that no request body, response body or socket stream is open. It then asks the call's
 * exchange finder for a connection and picks an HTTP/2 or HTTP/1 codec. Finally it installs the
 * exchange on the call, marks both bodies open, and proceeds with a chain copy that carries the
 * exchange.
 */
package app.net.route

import java.io.IOException
import java.util.concurrent.TimeUnit

import exchange.Exchange
import http.HttpClient
import http.HttpResponse
import http.Interceptor
import http1.Http1ExchangeCodec
import http2.Http2ExchangeCodec
import interceptors.ExchangeCodec
import interceptors.RealInterceptorChain
import streams.RealBufferedSink
import streams.RealBufferedSource

/** Opens a connection to the target server and proceeds to the next interceptor. */
object ConnectInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: RealInterceptorChain): HttpResponse {
    val call = chain.call
    synchronized(call) {
      check(call.expectMoreExchanges) {
        "released"
      }

      check(!call.responseBodyOpen) {
        "Check failed."
      }

      check(!call.requestBodyOpen) {
        "Check failed."
      }

      check(!call.socketSinkOpen) {
        "Check failed."
      }

      check(!call.socketSourceOpen) {
        "Check failed."
      }
    }

    // The call must already have an exchange finder before this interceptor runs; `!!` throws
    // NullPointerException otherwise.
    val exchangeFinder = call.exchangeFinder!!
    val connection = exchangeFinder.nextRoute()
    val client: HttpClient = call.client
    val pipe = connection.pipe
    val http2Connection = connection.http2Connection
    val codec: ExchangeCodec
    if (http2Connection != null) {
      codec = Http2ExchangeCodec(client, connection, chain, http2Connection)
    } else {
      // HTTP/1 reads block on the socket, so the chain's read timeout goes both on the socket and
      // on the buffered source's timeout, and the write timeout goes on the sink's timeout.
      connection.socket.setSoTimeout(chain.readTimeoutMillis)
      val timeout = (pipe.source as RealBufferedSource).source.timeout()
      val l = chain.readTimeoutMillis.toLong()
      val unit = TimeUnit.MILLISECONDS
      timeout.timeout(l, unit)
      (pipe.sink as RealBufferedSink).sink.timeout().timeout(chain.writeTimeoutMillis.toLong(), unit)
      codec = Http1ExchangeCodec(client, connection, pipe)
    }

    val exchange = Exchange(call, exchangeFinder, codec)
    call.interceptorScopedExchange = exchange
    call.exchange = exchange
    synchronized(call) {
      call.requestBodyOpen = true
      call.responseBodyOpen = true
    }
    // Cancellation is checked after the exchange is installed and the bodies are marked open, so a
    // canceled call throws with the exchange already recorded on it.
    if (call.canceled) {
      throw IOException("Canceled")
    }

    return chain.copy(exchange = exchange).proceed(chain.request)
  }
}
