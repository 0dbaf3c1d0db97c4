/*
 * Stand-in for PDFTron's native library libPDFNetC.so: empty, built with gcc onto the tests' java.library.path so
 * that the viewer's System.loadLibrary("PDFNetC") finds it as on a device.
 */
