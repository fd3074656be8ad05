/*
 * Checks the Shop entity on a small inline JSON: sort order, search by name or category, dropping
 * hidden shops, and lookup by id with the first discount.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.entity.Shop.ShopEntity;

/** The rules of the shop list and the shop page. */
public class ShopTest {
	/**
	 * The shops cover the edge cases: one with two discounts, one with no category, one with an
	 * empty discount array, and one hidden with "visible":false.
	 */
	private final Shop shop = new Gson().fromJson("{\"shop\":["
			+ "{\"id\":1000,\"name\":\"zegarki\",\"category\":\"moda\",\"discount\":[7,8]},"
			+ "{\"id\":2,\"name\":\"Bez kategorii\"},"
			+ "{\"id\":3,\"name\":\"Apteka\",\"category\":\"zdrowie i uroda\",\"discount\":[]},"
			+ "{\"id\":4,\"name\":\"anna\",\"category\":\"moda\",\"visible\":false}]}", Shop.class);

	private static String names(List<ShopEntity> shops) {
		StringBuilder b = new StringBuilder();
		for (ShopEntity s : shops)
			b.append(s.getName()).append(';');
		return b.toString();
	}

	@Test
	public void sortsByCategoryThenNameWithoutCategoryLast() {
		List<ShopEntity> sorted = new ArrayList<ShopEntity>(shop.getShop());
		Collections.sort(sorted);
		// Shops are sorted by category and then by name: anna before zegarki in moda, then Apteka,
		// and Bez kategorii, which has no category, last.
		assertEquals("anna;zegarki;Apteka;Bez kategorii;", names(sorted));
	}

	@Test
	public void searchMatchesNameOrCategoryIgnoringCaseAndHiddenShopsAreDropped() {
		// Search keeps hidden shops, so anna still matches "MOD" through its category.
		assertEquals("zegarki;anna;", names(shop.getShopByCriterion("MOD")));
		assertEquals("Bez kategorii;", names(shop.getShopByCriterion("KATEG")));
		// An empty criterion matches all four shops.
		assertEquals(4, shop.getShopByCriterion("").size());
		// Order is kept, and only the hidden anna is removed.
		assertEquals("zegarki;Bez kategorii;Apteka;", names(Shop.removeInvisibleShop(shop.getShop())));
	}

	@Test
	public void findsShopByIdAndItsFirstDiscount() {
		assertEquals("zegarki", shop.getShop(1000L).getName());
		assertNull(shop.getShop(5L));
		// A missing discount field and an empty discount array both give -1.
		assertEquals(7, shop.getShop(1000L).getFirstDiscountId());
		assertEquals(-1, shop.getShop(2L).getFirstDiscountId());
		assertEquals(-1, shop.getShop(3L).getFirstDiscountId());
	}
}
