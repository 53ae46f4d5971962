/*
 * Forwards each static call unchanged to e0_2 or f0_2 and returns their result, adding no logic of
 * its own.
 */
package xa;

import java.util.Map;

public final class c0_2 extends h0_2 {
   public static int a(int size) {
      return e0_2.a(size);
   }

   public static Map d() {
      return f0_2.d();
   }

   public static Map g(Iterable iterable) {
      return f0_2.g(iterable);
   }

   public static Map i(Map map) {
      return f0_2.i(map);
   }
}
