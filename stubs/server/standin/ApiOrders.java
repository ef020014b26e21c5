/* Part of the backend stand-in (see StandIn): the interfaces of the buyer's orders, comments and order shows (jobs O1-O6). */
package standin;

class ApiOrders {

	static void register(StandIn s) {
	}
}
