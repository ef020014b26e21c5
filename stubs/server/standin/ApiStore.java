/* Part of the backend stand-in (see StandIn): the interfaces of microlife stores and promotions (jobs L1-L4). */
package standin;

class ApiStore {

	static void register(StandIn s) {
	}
}
