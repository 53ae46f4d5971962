package app.net.interceptor

import bc.g_2
import wb.c0_2
import wb.v_2

object ResponseInterceptor : v_2 {
    override fun a(chain: v_2.a_2): c0_2 {
        // This cast throws ClassCastException if the chain is any other type.
        val realChain = chain as g_2
        // Opens an exchange for the call and proceeds with a chain copy that carries it.
        return g_2.c(realChain, 0, realChain.d().v(realChain), null, 0, 0, 0, 61, null).a(realChain.i())
    }
}
