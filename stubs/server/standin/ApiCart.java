/* Part of the backend stand-in (see StandIn): the interfaces of cart, checkout and payment (jobs C1-C7). */
package standin;

class ApiCart {

	static void register(StandIn s) {
	}
}
