package az.aliptv.pult

import java.io.IOException

/** Cihaz TV ilə hələ cütləşdirilməyib. */
class NotPairedException : IOException("Cihaz h\u0259l\u0259 c\u00fctl\u0259\u015fm\u0259yib")
