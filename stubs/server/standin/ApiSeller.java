/* Part of the backend stand-in (see StandIn): the interfaces of the seller's shop, goods and comments (jobs M1-M6). */
package standin;

class ApiSeller {

	static void register(StandIn s) {
	}
}
