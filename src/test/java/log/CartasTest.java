/*
 * Unit tests of the card logic in Cartas and the elimination rule in Partida. They cover counting
 * the cards that form combinations, adding up the loose points, putting the discards back into the
 * draw pile, the CPU's choice of what to draw and what to throw, and which players stay under the
 * point limit. Hands are passed as 8-slot arrays padded with " ", the same form V_IndTest writes
 * into imanos.
 */
package log;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartasTest {

	/**
	 * JUnit builds a new test object for each test method, so any deck state one test sets up
	 * never reaches another.
	 */
	private final Cartas c=new Cartas();

	private static String[] mano(String... cartas) {
		// Any slot after the given cards stays " "; for seven cards that is slot 7, the slot that
		// robaCartaMazo fills with a drawn card in the reshuffle test.
		String[] res={" "," "," "," "," "," "," "," "};
		System.arraycopy(cartas, 0, res, 0, cartas.length);
		return res;
	}

	@Test
	public void cuentaLasCartasQueCombinan() {
		assertEquals(0, c.cuantasCartasCombinaMano(mano("1e","3e","5e","10b","12b","2c","4c")));
		assertEquals(3, c.cuantasCartasCombinaMano(mano("7e","7b","7c","1o","3o","11c","12b")));
		assertEquals(7, c.cuantasCartasCombinaMano(mano("5e","5o","5b","5c","11e","11o","11c")));
		// The run 1o-2o-3o and three 10s combine 6 cards; the remaining 5e stays loose.
		assertEquals(6, c.cuantasCartasCombinaMano(mano("1o","2o","3o","10e","10b","10c","5e")));
		assertEquals(6, c.cuantasCartasCombinaMano(mano("1o","2o","3o","4e","5e","6e","12b")));
		assertEquals(7, c.cuantasCartasCombinaMano(mano("1o","2o","3o","4o","5o","1e","1b")));
		// The expected 5 shows that one card counts in only one combination: the run 1o-5o uses
		// 3o, so 3e and 3b are left as a pair.
		assertEquals(5, c.cuantasCartasCombinaMano(mano("1o","2o","3o","4o","5o","3e","3b")));
		assertEquals(7, c.cuantasCartasCombinaMano(mano("1o","2o","3o","4o","7e","7b","7c")));
		// All seven cards combine here, but as a four-card run and a set of three, so there is no
		// seven-card run.
		assertFalse(c.tieneEscaleraDe(7, mano("1o","2o","3o","4o","7e","7b","7c")));
	}

	@Test
	public void lasEscalerasSiguenDel7Al10() {
		// 6c-7c-10c counts as a run, so 8 and 9 do not exist between 7 and 10; the next line
		// scores 11c-12c-1c as 0, so runs do not wrap from 12 to 1.
		assertEquals(3, c.cuantasCartasCombinaMano(mano("6c","7c","10c","1e","3o","5b","12o")));
		assertEquals(0, c.cuantasCartasCombinaMano(mano("11c","12c","1c","3e","5o","7b","10e")));
		String[] chinchon=mano("4o","5o","6o","7o","10o","11o","12o");
		assertEquals(7, c.cuantasCartasCombinaMano(chinchon));
		assertTrue(c.tieneEscaleraDe(7, chinchon));
	}

	@Test
	public void sumaLosPuntosDeLasCartasSueltas() {
		// The expected totals imply that 10, 11 and 12 count 10 each: 1+3+5+2+4 plus 10b and 12b
		// as 10 each gives 35. The second argument is the count of combining cards.
		assertEquals(35, c.cuantosPuntosSuma(mano("1e","3e","5e","10b","12b","2c","4c"), 0));
		assertEquals(24, c.cuantosPuntosSuma(mano("7e","7b","7c","1o","3o","11c","12b"), 3));
		assertEquals(10, c.cuantosPuntosSuma(mano("1o","2o","3o","4o","5o","6o","12c"), 6));
		assertEquals(6, c.cuantosPuntosSuma(mano("1b","2b","3b","3o","3c","3e","6b"), 6));
		// Sets of 2s and of 3s use six cards, leaving 1e, worth 1.
		assertEquals(1, c.cuantosPuntosSuma(mano("1e","2e","3e","2o","3o","3c","2c"), 6));
	}

	@Test
	public void rebarajaLosDescartesAlAcabarseElMazo() {
		// Sets up the deck in game order: indices, shuffle, the first face-up card, then the deal
		// to all four seats.
		c.iniciaCartasInd();
		c.barajaCartasInd();
		c.reparteCartaInicial();
		c.reparteCartas(new boolean[]{true, true, true, true});
		for (int i=0; i<10; i++) {
			c.robaCartaMazo(1);
			String robada=c.imanos[1][7];
			c.actualizaDescartesInd(robada);
			c.actualizaManoInd(robada, 1);
		}
		// Index 10 is the last of 11 discards, the first face-up card plus the ten thrown, so
		// arriba is the top card.
		String arriba=c.descartes.get(10);
		c.robaCartaMazo(1);
		assertEquals(List.of(arriba), c.descartes);
		// After this draw, every discard under the top card is back in the draw pile: ten cards
		// between indiceActual and maxActual, with only arriba still in descartes.
		assertEquals(10, c.maxActual-c.indiceActual);
		List<String> todas=new ArrayList<>(c.descartes);
		// icartas holds indices into imazo from indiceActual up to maxActual. Together with the
		// pile and every non-blank hand slot, this gives 40 entries and 40 distinct cards, so the
		// reshuffle lost and duplicated nothing.
		for (int i=c.indiceActual; i<c.maxActual; i++) todas.add(c.imazo[Integer.parseInt(c.icartas[i])]);
		for (String[] m : c.imanos) for (String carta : m) if (!carta.equals(" ")) todas.add(carta);
		assertEquals(40, new HashSet<>(todas).size());
		assertEquals(40, todas.size());
	}

	@Test
	public void laCpuEligeQueRobaYQueTira() {
		String[] m=mano("1e","2e","5o","7b","10c","11o","12b");
		// 3e completes 1e-2e into a run, so the CPU takes it from the pile; 4c combines with
		// nothing and is left there.
		assertTrue(c.robaDeDescartes(m, "3e"));
		assertFalse(c.robaDeDescartes(m, "4c"));
		// With 1e-2e-3e and three 5s combined, the choice is between 7c and 12b, and the
		// higher-valued 12b goes.
		assertEquals("12b", c.queCartaDescarta(new String[]{"1e","2e","3e","5o","5b","5c","7c","12b"}));
		// The run 10e-11e-12e and the 1s leave 2o and 3b loose; 3b, worth more, is the one thrown.
		assertEquals("3b", c.queCartaDescarta(new String[]{"10e","11e","12e","1o","1b","1c","2o","3b"}));
	}

	@Test
	public void siguenLosQueNoPasanDelLimite() {
		Partida p=new Partida();
		p.limite_puntos=50;
		// The limit itself still plays: 50 stays in, 51 is out, and negative totals stay in.
		p.puntos=new int[]{50, 51, -10, 0};
		p.actualizaSiguen();
		assertArrayEquals(new boolean[]{true, false, true, true}, p.siguen);
		assertTrue(p.quedanSiguen());
		// With a single player left, quedanSiguen turns false; with the three above it was true.
		p.siguen=new boolean[]{false, false, true, false};
		assertFalse(p.quedanSiguen());
	}
}
