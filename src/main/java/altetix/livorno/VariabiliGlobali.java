/*
 * Holds one package-visible boolean field, which starts as false.
 */
package altetix.livorno;

public class VariabiliGlobali {
	boolean splashScreen_visualizzato=false;
}
