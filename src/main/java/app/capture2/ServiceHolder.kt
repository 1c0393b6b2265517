package app.capture2

import kc.n_2
import kc.o_2
import lf.u_2
import lf.v_2

object ServiceHolder {
    @JvmField
    val codec: n_2
    @JvmField
    val client: v_2

    init {
        val builder = o_2()
        builder.j = false
        codec = builder.a()
        val clientBuilder = u_2()
        client = v_2(clientBuilder)
    }
}
