// Stand-in: the binder interface of the other app's print service (com.renratra.printservice).
// The project only binds it and keeps the handle.
package com.renratra.printservice;

interface AidlPrint {
}
