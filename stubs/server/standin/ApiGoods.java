/* Part of the backend stand-in (see StandIn): the interfaces of goods, shops, search, quick buy and group buys (jobs B1-B7). */
package standin;

class ApiGoods {

	static void register(StandIn s) {
	}
}
