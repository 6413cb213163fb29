/*
 * Declares one method taking a url, a j_2 body and a parameter map, returning b_2<i_2>.
 */
package com.bytedance.im.core.net.http

import cd.i_2
import cd.j_2
import wc.b_2
import zc.a0_2
import zc.g0_2
import zc.t_2

interface ImHttpApi {
    @t_2
    fun postBody(@g0_2 url: String, @zc.b_2 body: j_2, @a0_2(encode = true) commonParams: Map<String?, String?>): b_2<i_2>
}
