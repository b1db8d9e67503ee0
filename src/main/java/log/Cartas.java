/*
 * Holds the state and the computer-player logic of a four-hand card game. The state is a 40-card
 * deck (imazo) of rank-plus-suit-letter codes, a shuffled order of deck indexes (icartas) read
 * from indiceActual up to maxActual, eight-slot hands per player (imanos), a discard list whose
 * last element is its top, and eight selection flags with a display hand (mano) for player 0.
 * Setup runs iniciaCartasInd, barajaCartasInd, reparteCartaInicial and then reparteCartas. Play
 * draws with robaCartaMazo or robaCartaDescartes and plays with actualizaManoInd and
 * actualizaDescartesInd; an exhausted pile is rebuilt from the discards and reshuffled. The AI
 * methods score rank-sorted copies of a hand by how many cards form same-suit runs of consecutive
 * ranks or groups of one rank, and use that score to pick a discard, to decide on taking the top
 * discard, and to add up leftover points.
 */
package log;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * Blank slots hold a single space throughout, and every hand and selection method assumes eight
 * slots, all non-null.
 */
public class Cartas {

    /**
     * Shuffled order: each filled slot holds an index into imazo as decimal text, and a blank is
     * an unfilled slot; only the first maxActual slots take part.
     */
    public String[] icartas;
    /**
     * Hands by player index 0–3, eight slots each; a blank marks an empty slot, and
     * numeroCartasInd also treats "-" as empty.
     */
    public String[][] imanos;
    /**
     * Card codes addressed by the indexes stored in icartas; after a rebuild, only the first
     * maxActual entries hold cards.
     */
    public String[] imazo;
    public ArrayList<ArrayList<String>> ibazas = new ArrayList<>();

    /**
     * Selection flags for slots 0–7 of mano, reached by index through dameCartaSeleccionada,
     * getCartaSeleccionada and setCartaSeleccionada.
     */
    boolean sel0 = false;
    boolean sel1 = false;
    boolean sel2 = false;
    boolean sel3 = false;
    boolean sel4 = false;
    boolean sel5 = false;
    boolean sel6 = false;
    boolean sel7 = false;
    /**
     * Player 0's display hand; a non-blank entry carries the card code from index 6 on, which is
     * how dameNumero and actualizaManoInd read it.
     */
    public String[] mano = new String[8];
    public int[][] juego;
    public int[] manos;
    /**
     * Next position of icartas to deal or draw from.
     */
    public int indiceActual;
    /**
     * Number of valid positions in icartas and imazo: 40 after setup, or the reshuffled discard
     * count after a rebuild.
     */
    public int maxActual;
    /**
     * Discard pile; the last element is the top card.
     */
    public ArrayList<String> descartes;

    /**
     * Sets the pile counters for a full 40-card deck; the card arrays stay null until
     * iniciaCartasInd runs.
     */
    public Cartas() {
        juego = new int[4][2];
        manos = new int[4];
        indiceActual = 0;
        maxActual = 40;
        descartes = new ArrayList<>();
    }

    /**
     * Returns the lowest selected slot, or -1 when none is selected; if several flags are set, the
     * higher ones are ignored.
     */
    public int dameCartaSeleccionada() {
        int res = -1;

        if (sel0) {
            res = 0;
        } else if (sel1) {
            res = 1;
        } else if (sel2) {
            res = 2;
        } else if (sel3) {
            res = 3;
        } else if (sel4) {
            res = 4;
        } else if (sel5) {
            res = 5;
        } else if (sel6) {
            res = 6;
        } else if (sel7) {
            res = 7;
        }
        return res;
    }

    public boolean hayCartaSeleccionada() {
        return (sel0 || sel1 || sel2 || sel3 || sel4 || sel5 || sel6 || sel7);
    }

    /**
     * Any index outside 0–7 reads as not selected.
     */
    public boolean getCartaSeleccionada(int cual) {
        return (cual == 0 ? sel0 :
                cual == 1 ? sel1 :
                        cual == 2 ? sel2 :
                                cual == 3 ? sel3 :
                                        cual == 4 ? sel4 :
                                                cual == 5 ? sel5 :
                                                        cual == 6 ? sel6 :
                                                                cual == 7 ? sel7 : false);
    }

    /**
     * Counts the non-blank slots of mano; unlike numeroCartasInd, an entry of "-" counts as a card
     * here.
     */
    public int numeroCartas() {
        int res = 0;
        for (int i = 0; i < 8; i++) {
            if (!mano[i].equals(" ")) {
                res++;
            }
        }
        return res;
    }

    //id_jug de 0 a 3
    public int numeroCartasInd(int id_jug) {
        // Counts the slots that hold neither a blank nor "-".
        int res = 0;
        for (int i = 0; i < 8; i++) {
            if (!imanos[id_jug][i].equals("-") && !imanos[id_jug][i].equals(" ")) {
                res++;
            }
        }
        return res;
    }

    /**
     * Indexes outside 0–7 are ignored.
     */
    public void setCartaSeleccionada(int cual, boolean valor) {
        if (cual == 0) {
            sel0 = valor;
        } else if (cual == 1) {
            sel1 = valor;
        } else if (cual == 2) {
            sel2 = valor;
        } else if (cual == 3) {
            sel3 = valor;
        } else if (cual == 4) {
            sel4 = valor;
        } else if (cual == 5) {
            sel5 = valor;
        } else if (cual == 6) {
            sel6 = valor;
        } else if (cual == 7) {
            sel7 = valor;
        }
    }

    /**
     * Builds a sort key that orders by suit first and rank second. The rank is multiplied by 1,
     * 100, 2000 or 30000 for suit index 0, 1, 2 or 3, so every e card (1–12) sorts before every o
     * card (100–1200), and so on. For example, 7o gives 700 and 12e gives 12. Blank or empty text
     * gives 0, ahead of any card.
     */
    public int dameNumeroPalo(String carta) {
        Log.d("YYY","dameNumeroPalo: "+carta);
        int res;
        if (carta.equals(" ") || carta.equals("")) {
            res = 0;
        } else {
            int palo = damePalo(carta);
            if (palo == 0) {
                palo = 1;
            } else if (palo == 1) {
                palo = 100;
            } else if (palo == 2) {
                palo = 2000;
            } else if (palo == 3) {
                palo = 30000;
            }
            res = dameNumero(carta) * palo;
        }
        return res;
    }

    /**
     * Moves every blank of mano behind the cards. While slot i is blank, it is swapped with each
     * later card in turn, so the slot ends up holding the last of them and the cards change order.
     * For example, [ , A, B, ...] becomes [B, A, , ...].
     */
    public void ordenaCartasVacias() {
        for (int i = 0; i < 7; i++) {
            int x = i + 1;
            if (mano[i].equals(" ")) {
                for (; x < 8; x++) {
                    if (!mano[x].equals(" ")) {
                        intercambiaCartas(mano[i], mano[x], i, x);
                    }
                }
            }
        }
    }

    /**
     * Exchange sort of mano by rank, ascending, that leaves blanks where they stand; run
     * ordenaCartasVacias first so that blanks do not split the cards.
     */
    public void ordenaCartasNumero() {
        for (int i = 0; i < 7; i++) {
            int x = i + 1;
            if (!mano[i].equals(" ")) {
                for (; x < 8; x++) {
                    if (!mano[x].equals(" ")) {
                        if (dameNumero(mano[i]) > dameNumero(mano[x])) {
                            intercambiaCartas(mano[i], mano[x], i, x);
                        }
                    }
                }
            }
        }
    }

    /**
     * The same exchange sort keyed by dameNumeroPalo, so the cards end up grouped by suit and
     * ranked within each suit.
     */
    public void ordenaCartasNumeroPalo() {
        for (int i = 0; i < 7; i++) {
            int x = i + 1;
            if (!mano[i].equals(" ")) {
                for (; x < 8; x++) {
                    if (!mano[x].equals(" ")) {
                        if (dameNumeroPalo(mano[i]) > dameNumeroPalo(mano[x])) {
                            intercambiaCartas(mano[i], mano[x], i, x);
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps slots numMenor and numMayor of mano. cartaMenor must be the current mano[numMenor],
     * since that is the value written back; cartaMayor is not read.
     */
    public void intercambiaCartas(String cartaMenor, String cartaMayor, int numMenor, int numMayor) {
        String aux = cartaMenor;
        mano[numMenor] = mano[numMayor];
        mano[numMayor] = aux;
    }

    /**
     * Resets everything for a new round: 40 codes ordered by rank (1–7, then 10–12) and, within a
     * rank, by suit letter e, o, b, c; a fully blank order; blank hands; and an empty discard
     * list.
     */
    public void iniciaCartasInd() {
        indiceActual = 0;
        maxActual = 40;
        descartes = new ArrayList<>();
        icartas = new String[40];
        imazo = new String[40];
        imanos = new String[4][8];
        imazo[0] = "1e";
        imazo[1] = "1o";
        imazo[2] = "1b";
        imazo[3] = "1c";
        imazo[4] = "2e";
        imazo[5] = "2o";
        imazo[6] = "2b";
        imazo[7] = "2c";
        imazo[8] = "3e";
        imazo[9] = "3o";
        imazo[10] = "3b";
        imazo[11] = "3c";
        imazo[12] = "4e";
        imazo[13] = "4o";
        imazo[14] = "4b";
        imazo[15] = "4c";
        imazo[16] = "5e";
        imazo[17] = "5o";
        imazo[18] = "5b";
        imazo[19] = "5c";
        imazo[20] = "6e";
        imazo[21] = "6o";
        imazo[22] = "6b";
        imazo[23] = "6c";
        imazo[24] = "7e";
        imazo[25] = "7o";
        imazo[26] = "7b";
        imazo[27] = "7c";
        imazo[28] = "10e";
        imazo[29] = "10o";
        imazo[30] = "10b";
        imazo[31] = "10c";
        imazo[32] = "11e";
        imazo[33] = "11o";
        imazo[34] = "11b";
        imazo[35] = "11c";
        imazo[36] = "12e";
        imazo[37] = "12o";
        imazo[38] = "12b";
        imazo[39] = "12c";

        // All 40 order slots start blank so that barajaCartasInd fills each one.
        icartas[0] = " ";
        icartas[1] = " ";
        icartas[2] = " ";
        icartas[3] = " ";
        icartas[4] = " ";
        icartas[5] = " ";
        icartas[6] = " ";
        icartas[7] = " ";
        icartas[8] = " ";
        icartas[9] = " ";
        icartas[10] = " ";
        icartas[11] = " ";
        icartas[12] = " ";
        icartas[13] = " ";
        icartas[14] = " ";
        icartas[15] = " ";
        icartas[16] = " ";
        icartas[17] = " ";
        icartas[18] = " ";
        icartas[19] = " ";
        icartas[20] = " ";
        icartas[21] = " ";
        icartas[22] = " ";
        icartas[23] = " ";
        icartas[24] = " ";
        icartas[25] = " ";
        icartas[26] = " ";
        icartas[27] = " ";
        icartas[28] = " ";
        icartas[29] = " ";
        icartas[30] = " ";
        icartas[31] = " ";
        icartas[32] = " ";
        icartas[33] = " ";
        icartas[34] = " ";
        icartas[35] = " ";
        icartas[36] = " ";
        icartas[37] = " ";
        icartas[38] = " ";
        icartas[39] = " ";
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                imanos[i][j] = " ";
            }
        }
    }

    /**
     * Fills the blank slots among the first maxActual of icartas with a random permutation of 0 to
     * maxActual - 1. It draws an index, skips it if already placed, and otherwise writes it into
     * the first blank. The loop ends only when no blank is left, so those slots must be blank or
     * hold distinct indexes below maxActual; with maxActual 0 it returns at once.
     */
    public void barajaCartasInd() {
        int min = 0;
        int max = maxActual - 1;
        while (quedanHuecosInd()) {
            // A new Random is made for every draw; nextInt(max - min + 1) + min yields 0 to
            // maxActual - 1.
            Random r = new Random();
            int alea = r.nextInt((max - min) + 1) + min;
            if (!yaEstaCartaInd(alea)) {
                insertaCartaInd(alea);
            }
        }
    }

    /**
     * Turns the first shuffled card into the first discard and makes dealing start at position 1;
     * call it after barajaCartasInd and before reparteCartas.
     */
    public void reparteCartaInicial() {
        // The order stores indexes as text, so the entry is parsed back into an imazo index.
        descartes.add(imazo[Integer.parseInt(icartas[0])]);
        indiceActual = 1;
    }

    /**
     * For each player whose flag in siguen is true, in player order, deals seven consecutive cards
     * from indiceActual into slots 0–6 and blanks slot 7. With all four playing after
     * reparteCartaInicial, the players take positions 1–7, 8–14, 15–21 and 22–28, leaving
     * indiceActual at 29 and 11 cards to draw. siguen needs at least four entries.
     */
    public void reparteCartas(boolean[] siguen) {
        int x;
        if (siguen[0]) {
            x = 0;
            for (int i = indiceActual; i < indiceActual + 7; i++) {
                imanos[0][x] = imazo[Integer.parseInt(icartas[i])];
                x++;
            }
            // Advances past the dealt cards so that the next player gets the following seven.
            indiceActual = indiceActual + 7;
            imanos[0][7] = " ";
        }
        if (siguen[1]) {
            x = 0;
            for (int i = indiceActual; i < indiceActual + 7; i++) {
                imanos[1][x] = imazo[Integer.parseInt(icartas[i])];
                x++;
            }
            indiceActual = indiceActual + 7;
            imanos[1][7] = " ";
        }
        if (siguen[2]) {
            x = 0;
            for (int i = indiceActual; i < indiceActual + 7; i++) {
                imanos[2][x] = imazo[Integer.parseInt(icartas[i])];
                x++;
            }
            indiceActual = indiceActual + 7;
            imanos[2][7] = " ";
        }
        if(siguen[3]){
            x = 0;
            for (int i = indiceActual; i < indiceActual + 7; i++) {
                imanos[3][x] = imazo[Integer.parseInt(icartas[i])];
                x++;
            }
            indiceActual = indiceActual + 7;
            imanos[3][7] = " ";
        }
    }

    /**
     * Writes the index into the first blank slot below maxActual; setting i to maxActual ends the
     * loop, so only one slot is filled.
     */
    public void insertaCartaInd(int carta) {
        for (int i = 0; i < maxActual; i++) {
            if (icartas[i].equals(" ")) {
                icartas[i] = ""+carta;
                i = maxActual;
            }
        }
    }

    /**
     * Compares as text, matching the decimal form that insertaCartaInd writes.
     */
    public boolean yaEstaCartaInd(int carta) {
        boolean res = false;
        for (int i = 0; i < maxActual && !res; i++) {
            if (icartas[i].equals(""+carta)) {
                res = true;
            }
        }
        return res;
    }

    /**
     * True while any of the first maxActual slots is still blank.
     */
    public boolean quedanHuecosInd() {
        boolean res = false;
        for (int i = 0; i < maxActual && !res; i++) {
            if (icartas[i].equals(" ")) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Gives player quien the card at indiceActual, in the slot chosen by huecoVacio, and advances.
     * When that empties the pile, the discards except the top become the new deck: imazo takes
     * them in discard order, everything else is blanked, only the top discard stays in the pile,
     * and the deck is reshuffled. For example, 12 discards give an 11-card deck and one remaining
     * discard. The rebuild reads the last discard, so the discard list must not be empty at that
     * point.
     */
    public void robaCartaMazo(int quien) {
        Log.d("YYY","robaCartaMazo: "+imazo[Integer.parseInt(icartas[indiceActual])]);
        imanos[quien][huecoVacio(quien)] = imazo[Integer.parseInt(icartas[indiceActual])];
        indiceActual++;
        if (indiceActual == maxActual) {
            // One less than the discard count, because the top discard stays out of the new deck.
            maxActual = descartes.size()-1;
            indiceActual = 0;
            // Kept aside so that the visible top discard survives the rebuild.
            String carta_aux = descartes.get(descartes.size()-1);
            icartas = new String[40];
            imazo = new String[40];
            // Blanks both arrays in full so that barajaCartasInd finds blanks to fill in the first
            // maxActual slots.
            for (int i = 0; i < 40; i ++){
                imazo[i] = " ";
                icartas[i] = " ";
            }
            for(int i = 0; i < maxActual; i++){
                imazo[i] = descartes.get(i);
            }
            descartes = new ArrayList<>();
            descartes.add(carta_aux);
            barajaCartasInd();
        }
    }

    /**
     * Moves the top discard into player quien's chosen slot and removes it from the pile; an empty
     * discard list throws IndexOutOfBoundsException.
     */
    public void robaCartaDescartes(int quien) {
        Log.d("YYY","robaCartaDescartes: "+descartes.get(descartes.size()-1));
        imanos[quien][huecoVacio(quien)] = descartes.get(descartes.size()-1);
        descartes.remove(descartes.size()-1);
    }

    /**
     * Returns the highest-numbered blank slot, since each blank found overwrites the result, and
     * returns 7 when the hand has no blank.
     */
    public int huecoVacio(int quien) {
        int res = 7;
        for (int i = 0; i < 8; i++) {
            if (imanos[quien][i].equals(" ")) {
                res = i;
            }
        }
        return res;
    }

    /**
     * Blanks every slot of player id_jug that holds carta, so all duplicates go. For player 0 it
     * also blanks each mano entry whose text from index 6 equals carta, which requires every
     * non-blank mano entry to be at least six characters long.
     */
    public void actualizaManoInd(String carta, int id_jug) {
        for (int i = 0; i < 8; i++) {
            if (imanos[id_jug][i].equals(carta)) {
                imanos[id_jug][i] = " ";
            }
        }
        if (id_jug == 0) {
            for (int i = 0; i < 8; i++) {
                if (!mano[i].equals(" ") && mano[i].substring(6).equals(carta)) {
                    mano[i] = " ";
                }
            }
        }
    }
    /**
     * The added card becomes the new top.
     */
    public void actualizaDescartesInd(String carta) {
        descartes.add(carta);
    }


    //MÉTODOS DE INTELIGENCIA ARTIFICIAL

    public int cuantasCartasCombinaMano(String[] mano) {
        // Scores a hand from 0 to 7 by how many of its cards combine, working on a compacted,
        // rank-sorted copy so that the caller's array is untouched. Runs are tried longest first.
        // Within each run length, further tests look for extra cards: a group of three or four of
        // one rank, or a second run found by the five-argument tieneEscaleraDe. The first branch
        // that holds sets the result.
        String[] p_mano = ordenaCartasVacias(mano);
        p_mano = ordenaCartasNumero(p_mano);
        int res = 0;

        // tieneEscaleraDe needs a chain of exactly that length from some start, but later starts
        // inside a longer run see shorter chains, so each test also holds for longer runs; testing
        // the longest first yields the true length.
        if (tieneEscaleraDe(7,p_mano)){
            res = 7;
        }
        else if (tieneEscaleraDe(6,p_mano)){
            res = 6;
        }
        else if(tieneEscaleraDe(5,p_mano)){
            int primero = damePrimerNumeroTieneEscaleraDe(5,p_mano);
            int ultimo = dameUltimoNumeroTieneEscaleraDe(5,p_mano);
            int segundo = dameSegundoNumeroTieneEscaleraDe(5,p_mano);
            int penultimo = damePenultimoNumeroTieneEscaleraDe(5,p_mano);
            // Three cards of the run's first or last rank score 7, and three of its second or
            // second-to-last rank score 6. For example, 1e 2e 3e 4e 5e 1o 1b has primero 0 with
            // three copies and scores 7.
            if(tieneCuantasIguales(3,p_mano,primero)){
                res = 7;
            }else if (tieneCuantasIguales(3,p_mano,ultimo)){
                res = 7;
            }else if (tieneCuantasIguales(3,p_mano,segundo)){
                res = 6;
            }else if (tieneCuantasIguales(3,p_mano,penultimo)){
                res = 6;
            }else {
                res = 5;
            }
        }
        else if (tieneEscaleraDe(4,p_mano)){
            int primero = damePrimerNumeroTieneEscaleraDe(4,p_mano);
            int ultimo = dameUltimoNumeroTieneEscaleraDe(4,p_mano);
            int segundo = dameSegundoNumeroTieneEscaleraDe(4,p_mano);
            int penultimo = damePenultimoNumeroTieneEscaleraDe(4,p_mano);
            int palo = damePaloTieneEscaleraDe(4,p_mano);
            // For a 4-run, each of these gives 7: a second 3-run outside the run's suit and rank
            // range, four of an end rank, or all four group checks with the run's suit excluded.
            // Three of an end rank give 6; otherwise the score is 4.
            if (tieneEscaleraDe(3,p_mano,palo,primero,ultimo)){
                res = 7;
            }else if(tieneCuantasIguales(4,p_mano,primero)){
                res = 7;
            }
            else if(tieneCuantasIguales(4,p_mano,ultimo)){
                res = 7;
            }else if(tieneCuantasIguales(3,p_mano,primero,palo) && tieneCuantasIguales(3,p_mano,segundo,palo)
                    && tieneCuantasIguales(3,p_mano,penultimo,palo) && tieneCuantasIguales(3,p_mano,ultimo,palo)){
                res = 7;
            }else if(tieneCuantasIguales(3,p_mano,primero)){
                res = 6;
            }else if(tieneCuantasIguales(3,p_mano,ultimo)){
                res = 6;
            }else{
                res = 4;
            }
        }
        else if(tieneEscaleraDe(3,p_mano)){
            // In the 3-run branch, the group checks pass the run's suit, so the run's own card of
            // a rank is left out of that rank's count; the first test that holds chooses between
            // 7, 6 and 3.
            int primero = damePrimerNumeroTieneEscaleraDe(3,p_mano);
            int medio = dameSegundoNumeroTieneEscaleraDe(3,p_mano);
            int ultimo = dameUltimoNumeroTieneEscaleraDe(3,p_mano);
            int palo = damePaloTieneEscaleraDe(3,p_mano);
            if (tieneCuantasIguales(4,p_mano,primero,palo) && tieneCuantasIguales(4,p_mano,medio,palo)
                    && tieneCuantasIguales(4,p_mano,ultimo,palo)){
                res = 7;
            }
            else if (tieneCuantasIguales(3,p_mano,primero,palo) && tieneCuantasIguales(3,p_mano,medio,palo)
                    && tieneCuantasIguales(3,p_mano,ultimo,palo)){
                res = 6;
            }
            else if (tieneEscaleraDe(3,p_mano,palo,primero,ultimo)){
                res = 6;
            }
            else if (tieneCuantasIguales(4,p_mano,primero)){
                res = 6;
            }
            else if (tieneCuantasIguales(4,p_mano,medio)){
                res = 6;
            }
            else if (tieneCuantasIguales(4,p_mano,ultimo)){
                res = 6;
            }
            else if(tieneCuantasIguales(3,p_mano)){
                // A separate group of three scores 6 when it passes the check that leaves out the
                // run's card of that rank, or when a second group of three exists; otherwise it
                // scores 3.
                int numero = dameNumeroTieneCuantasIguales(3,p_mano);
                if (tieneCuantasIguales(3,p_mano,numero,palo)){
                    res = 6;
                }else if (tieneDosTrios(p_mano)){
                    res = 6;
                }else{
                    res = 3;
                }
            }
            else{
                res = 3;
            }
        }
        else if (tieneCuantasIguales(4,p_mano)){
            // With no run, four of a rank plus a group of three of another rank scores 7 (dePalo
            // -1 leaves the first rank out entirely); otherwise it scores 4.
            int numero = dameNumeroTieneCuantasIguales(4,p_mano);
            if (tieneCuantasIguales(3,p_mano, numero,-1)){
                res = 7;
            }
            else {
                res = 4;
            }
        }
        else if(tieneCuantasIguales(3,p_mano)){
            // Three of a rank plus a second group of three scores 6, otherwise 3; a hand with
            // neither runs nor groups keeps the score of 0.
            int numero = dameNumeroTieneCuantasIguales(3,p_mano);
            if (tieneCuantasIguales(3,p_mano,numero,-1)){
                res = 6;
            }
            else{
                res = 3;
            }
        }
        return res;
    }

    /**
     * Mirrors cuantasCartasCombinaMano branch by branch but returns the combining cards, built by
     * the vuelca helpers, instead of their count. Slots after the combined cards are null; eight
     * blanks come back only when no branch applies.
     */
    private String[] dameCartasCombinaMano(String[] mano){
        String[] res = new String[8];
        for (int i = 0; i < 8; i++){
            res[i] = " ";
        }
        String[] p_mano = ordenaCartasVacias(mano);
        p_mano = ordenaCartasNumero(p_mano);
        if (tieneEscaleraDe(7,p_mano)){
            res = vuelcaManoCombinada(p_mano);
        }
        else if (tieneEscaleraDe(6,p_mano)){
            res = vuelcaEscaleraDe(6,p_mano);
        }
        else if(tieneEscaleraDe(5,p_mano)){
            int primero = damePrimerNumeroTieneEscaleraDe(5,p_mano);
            int ultimo = dameUltimoNumeroTieneEscaleraDe(5,p_mano);
            int segundo = dameSegundoNumeroTieneEscaleraDe(5,p_mano);
            int penultimo = damePenultimoNumeroTieneEscaleraDe(5,p_mano);
            if(tieneCuantasIguales(3,p_mano,primero)){
                res = vuelcaManoCombinada(p_mano);
            }else if (tieneCuantasIguales(3,p_mano,ultimo)){
                res = vuelcaManoCombinada(p_mano);
            }else if (tieneCuantasIguales(3,p_mano,segundo)){
                res = vuelcaManoTrioEscalera(p_mano, 0);
            }else if (tieneCuantasIguales(3,p_mano,penultimo)){
                res = vuelcaManoTrioEscalera(p_mano, 0);
            }else {
                res = vuelcaEscaleraDe(5,p_mano);
            }
        }
        else if (tieneEscaleraDe(4,p_mano)){
            int primero = damePrimerNumeroTieneEscaleraDe(4,p_mano);
            int ultimo = dameUltimoNumeroTieneEscaleraDe(4,p_mano);
            int segundo = dameSegundoNumeroTieneEscaleraDe(4,p_mano);
            int penultimo = damePenultimoNumeroTieneEscaleraDe(4,p_mano);
            int palo = damePaloTieneEscaleraDe(4,p_mano);
            if (tieneEscaleraDe(3,p_mano,palo,primero,ultimo)){
                res = vuelcaManoCombinada(p_mano);
            }else if(tieneCuantasIguales(4,p_mano,primero)){
                res = vuelcaManoCombinada(p_mano);
            }
            else if(tieneCuantasIguales(4,p_mano,ultimo)){
                res = vuelcaManoCombinada(p_mano);
            }else if(tieneCuantasIguales(3,p_mano,primero,palo) && tieneCuantasIguales(3,p_mano,segundo,palo)
                    && tieneCuantasIguales(3,p_mano,penultimo,palo) && tieneCuantasIguales(3,p_mano,ultimo,palo)){
                res = vuelcaManoCombinada(p_mano);
            }else if(tieneCuantasIguales(3,p_mano,primero)){
                res = vuelcaManoTrioEscalera(p_mano, 0);
            }else if(tieneCuantasIguales(3,p_mano,ultimo)){
                res = vuelcaManoTrioEscalera(p_mano, 0);
            }else{
                res = vuelcaEscaleraDe(4,p_mano);
            }
        }
        else if(tieneEscaleraDe(3,p_mano)){
            int primero = damePrimerNumeroTieneEscaleraDe(3,p_mano);
            int medio = dameSegundoNumeroTieneEscaleraDe(3,p_mano);
            int ultimo = dameUltimoNumeroTieneEscaleraDe(3,p_mano);
            int palo = damePaloTieneEscaleraDe(3,p_mano);
            if (tieneCuantasIguales(4,p_mano,primero,palo) && tieneCuantasIguales(4,p_mano,medio,palo)
                    && tieneCuantasIguales(4,p_mano,ultimo,palo)){
                res = vuelcaManoCombinada(p_mano);
            }
            else if (tieneCuantasIguales(3,p_mano,primero,palo) && tieneCuantasIguales(3,p_mano,medio,palo)
                    && tieneCuantasIguales(3,p_mano,ultimo,palo)){
                res = vuelcaManoTrioEscalera(p_mano, 1);
            }
            else if (tieneEscaleraDe(3,p_mano,palo,primero,ultimo)){
                // vuelcaEscaleras places both runs, the first in slots 0–2 and the second in slots
                // 3–5.
                res = vuelcaEscaleras(p_mano);
            }
            else if (tieneCuantasIguales(4,p_mano,primero)){
                res = vuelcaManoTrioEscalera(p_mano, 1);
            }
            else if (tieneCuantasIguales(4,p_mano,medio)){
                res = vuelcaManoTrioEscalera(p_mano, 1);
            }
            else if (tieneCuantasIguales(4,p_mano,ultimo)){
                res = vuelcaManoTrioEscalera(p_mano, 1);
            }
            else if(tieneCuantasIguales(3,p_mano)){
                int numero = dameNumeroTieneCuantasIguales(3,p_mano);
                if (tieneCuantasIguales(3,p_mano,numero,palo)){
                    res = vuelcaManoTrioEscalera(p_mano, 1);
                }else if (tieneCuantasIgualesDistintas(3,p_mano, numero)){
                    res = vuelcaManoTrios(p_mano);
                }else{
                    res = vuelcaParejaDe(numero,3,p_mano);
                }
            }
            else{
                res = vuelcaEscaleraDe(3,p_mano);
            }
        }
        else if (tieneCuantasIguales(4,p_mano)){
            int numero = dameNumeroTieneCuantasIguales(4,p_mano);
            if (tieneCuantasIguales(3,p_mano, numero,-1)){
                res = vuelcaManoCombinada(p_mano);
            }
            else {
                res = vuelcaParejaDe(numero,4,p_mano);
            }
        }
        else if(tieneCuantasIguales(3,p_mano)){
            int numero = dameNumeroTieneCuantasIguales(3,p_mano);
            if (tieneCuantasIguales(3,p_mano,numero,-1)){
                res = vuelcaManoTrios(p_mano);
            }
            else{
                res = vuelcaParejaDe(numero,3,p_mano);
            }
        }
        return res;
    }

    /**
     * Picks the card to throw away. It blanks each card of a sorted copy in turn, scores what
     * remains, and keeps the card whose removal scores highest. Because of the >=, a later card
     * wins ties, and a later card means a higher rank after sorting. A hand with no cards returns
     * the empty string.
     */
    public String queCartaDescarta(String[] mano){
        String[] p_mano = ordenaCartasVacias(mano);
        p_mano = ordenaCartasNumero(p_mano);
        String[] manoAux = copiaArray(p_mano,8);
        String res = "";
        int cuantasMax = 0;
        for (int i = 0; i < 8; i++){
            String anterior = p_mano[i];
            if (!anterior.equals(" ")){
                p_mano[i] = " ";
                int aux = cuantasCartasCombinaMano(p_mano);
                if (aux >= cuantasMax){
                    cuantasMax = aux;
                    res = anterior;
                }
            }
            // Restores the full sorted hand before the next card is tried.
            p_mano = copiaArray(manoAux,8);
        }
        return res;
    }

    /**
     * Reports whether taking carta helps. It scores the hand, then scores it with carta replacing
     * each of slots 0–6 of the sorted copy in turn, and returns true only if some replacement
     * scores strictly higher. Slot 7 is never replaced; in a seven-card hand it is the slot left
     * blank by sorting.
     */
    public boolean robaDeDescartes(String[] mano, String carta){
        boolean res = false;
        String[] p_mano = ordenaCartasVacias(mano);
        p_mano = ordenaCartasNumero(p_mano);
        String[] manoAux = copiaArray(p_mano,8);
        // cuantasCartasCombinaMano sorts its own copy, so manoAux stays intact for restoring.
        int combina = cuantasCartasCombinaMano(manoAux);
        int cuantasMax = 0;
        for(int i = 0; i < 7; i++){
            p_mano[i] = carta;
            int aux = cuantasCartasCombinaMano(p_mano);
            if (aux >= cuantasMax){
                cuantasMax = aux;
            }
            p_mano = copiaArray(manoAux,8);
        }
        if (cuantasMax > combina){
            res = true;
        }
        return res;
    }

    /**
     * Adds up the points of the cards of p_mano that are not found, by equality, among the first
     * combo entries returned by dameCartasCombinaMano. Those entries must be non-null, so combo
     * must not exceed the number of combined cards. For example, leftover 5o and 12b add 5 + 10 =
     * 15.
     */
    public int cuantosPuntosSuma(String[] p_mano, int combo){
        int res = 0;
        int cont = 0;
        String[] combina = dameCartasCombinaMano(p_mano);
        String[] noCombinan = new String[8];
        for (int i = 0; i < 8; i++){
            noCombinan[i] = " ";
        }
        for (int i = 0; i < 8; i ++){
            if (!p_mano[i].equals(" ")){
                boolean enc = false;
                for (int j = 0; j < combo && !enc; j++){
                    if (combina[j].equals(p_mano[i])){
                        enc = true;
                    }
                }
                if (!enc){
                    noCombinan[cont] = p_mano[i];
                    cont++;
                }
            }
        }
        // Only the first seven leftover slots are summed.
        for (int i = 0; i < 7; i ++){
            if (!noCombinan[i].equals(" ")){
                res = res + traduceNumeroSuma(dameNumero(noCombinan[i]));
            }
        }
        return res;
    }

    /**
     * Point value of a rank: 8 and above count as 10, so 11 gives 10 and 5 gives 5.
     */
    public int traduceNumeroSuma(int cual){
        return (cual >= 8) ? 10 : cual;
    }

    //MÉTODOS UTILES PARA IA

    private String[] copiaArray(String[] old, int num){
        // Copies the first num references into a new array, so later slot assignments on the copy
        // leave the caller's array alone.
        String[] res = new String[num];
        for (int i = 0; i < num; i++){
            res[i] = old[i];
        }
        return res;
    }

    /**
     * Reads the rank from a card code. A blank gives 0. Text shorter than six characters is parsed
     * without its suit letter, so 10o gives 10; longer text also drops its first six characters,
     * the form that mano entries use. Any other non-numeric text throws NumberFormatException.
     */
    public int dameNumero(String carta){
        return (!carta.equals(" ")) ? ((carta.length() < 6) ? Integer.parseInt(carta.substring(0, carta.length() - 1)) : Integer.parseInt(carta.substring(6, carta.length() - 1))) : 0;
    }

    /**
     * Returns the suit index from the last character: e is 0, o is 1, b is 2, and anything else is
     * 3, so a blank reads as suit 3; empty text throws.
     */
    public int damePalo(String carta){
        return (carta.charAt(carta.length()-1) == 'e') ? 0 : (carta.charAt(carta.length()-1) == 'o') ? 1 : (carta.charAt(carta.length()-1) == 'b') ? 2 : 3;
    }

    /**
     * Performs the same compaction as the no-argument ordenaCartasVacias, on a copy that it
     * returns.
     */
    public String[] ordenaCartasVacias(String[] p_mano) {
        String[] res = copiaArray(p_mano, 8);
        for (int i = 0; i < 7; i++) {
            int x = i + 1;
            if (res[i].equals(" ")) {
                for (; x < 8; x++) {
                    if (!res[x].equals(" ")) {
                        res = intercambiaCartas(res[i], res[x], i, x, res);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Performs the same rank sort as the no-argument ordenaCartasNumero, on a copy that it
     * returns.
     */
    public String[] ordenaCartasNumero(String[] p_mano) {
        String[] res = copiaArray(p_mano, 8);
        for (int i = 0; i < 7; i++) {
            int x = i + 1;
            if (!res[i].equals(" ")) {
                for (; x < 8; x++) {
                    if (!res[x].equals(" ")) {
                        if (dameNumero(res[i]) > dameNumero(res[x])) {
                            res = intercambiaCartas(res[i], res[x], i, x, res);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Swaps within p_mano itself and returns that same array; cartaMenor must equal
     * p_mano[numMenor].
     */
    public String[] intercambiaCartas(String cartaMenor, String cartaMayor, int numMenor, int numMayor, String[] p_mano) {
        String aux = cartaMenor;
        p_mano[numMenor] = p_mano[numMayor];
        p_mano[numMayor] = aux;
        return p_mano;
    }

    /**
     * Maps ranks to consecutive steps so that runs can bridge the rank gap: 1–7 become 0–6, 10
     * becomes 7, 11 becomes 8 and anything else becomes 9, while 0 (a blank) becomes -1. Thus 7e,
     * 10e and 11e read as 6, 7, 8 and form a run.
     */
    public static int traduceNumeroInd(int cual) {
        return (cual == 0) ? -1 :
                (cual == 1) ? 0 :
                        (cual == 2) ? 1 :
                                (cual == 3) ? 2 :
                                        (cual == 4) ? 3 :
                                                (cual == 5) ? 4 :
                                                        (cual == 6) ? 5 :
                                                                (cual == 7) ? 6 :
                                                                        (cual == 10) ? 7 :
                                                                                (cual == 11) ? 8 : 9;
    }

    /**
     * For each start 0–5 of a sorted hand, follows the chain of later cards in the start's suit
     * whose translated rank is one higher than the previous card's. When a chain has exactly
     * cuantas cards, its first translated rank is kept. There is no early exit, so the last
     * qualifying start wins, and 0 is returned when none qualifies. The Ultimo, Segundo, Penultimo
     * and Palo variants run the same scan and return another field of that chain.
     */
    private int damePrimerNumeroTieneEscaleraDe(int cuantas, String[] p_mano){
        int devuelve = 0;
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int primerNumero = numero;
            int cont = 0;
            boolean enc = false;
            // enc is never set here, so the scan always reaches the last slot; because the hand is
            // sorted by rank, a single pass collects the chain.
            while (!enc && i < 7) {
                i++;
                if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    if (palo == damePalo(p_mano[i])) {
                        numero = traduceNumeroInd(dameNumero(p_mano[i]));
                        cont++;
                    }
                }
            }
            if (cont + 1 == cuantas) {
                devuelve = primerNumero;
            }
        }
        return devuelve;
    }

    /**
     * Returns the last translated rank of the chain.
     */
    private int dameUltimoNumeroTieneEscaleraDe(int cuantas, String[] p_mano){
        int devuelve = 0;
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int ultimoNumero = 0;
            int cont = 0;
            boolean enc = false;
            while (!enc && i < 7) {
                i++;
                if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    if (palo == damePalo(p_mano[i])) {
                        numero = traduceNumeroInd(dameNumero(p_mano[i]));
                        ultimoNumero = numero;
                        cont++;
                    }
                }
            }
            if (cont + 1 == cuantas) {
                devuelve = ultimoNumero;
            }
        }
        return devuelve;
    }

    /**
     * Returns the translated rank of the chain's second card, taken when cont is still 0.
     */
    private int dameSegundoNumeroTieneEscaleraDe(int cuantas, String[] p_mano){
        int devuelve = 0;
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int segundoNumero = 0;
            int cont = 0;
            boolean enc = false;
            while (!enc && i < 7) {
                i++;
                if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    if (palo == damePalo(p_mano[i])) {
                        numero = traduceNumeroInd(dameNumero(p_mano[i]));
                        if (cont == 0){
                            segundoNumero = numero;
                        }
                        cont++;
                    }
                }
            }
            if (cont + 1 == cuantas) {
                devuelve = segundoNumero;
            }
        }
        return devuelve;
    }

    /**
     * Returns the rank at which cont reaches cuantas - 2, which is the second-to-last card of a
     * chain of cuantas cards; for cuantas 3, that is the middle card.
     */
    private int damePenultimoNumeroTieneEscaleraDe(int cuantas,String[] p_mano){
        int devuelve = 0;
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int penUltimoNumero = 0;
            int cont = 0;
            boolean enc = false;
            while (!enc && i < 7) {
                i++;
                if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    if (palo == damePalo(p_mano[i])) {
                        numero = traduceNumeroInd(dameNumero(p_mano[i]));
                        cont++;
                        if (cont == cuantas - 2) {
                            penUltimoNumero = numero;
                        }
                    }
                }
            }
            if (cont + 1 == cuantas) {
                devuelve = penUltimoNumero;
            }
        }
        return devuelve;
    }

    /**
     * Returns the suit index of the last qualifying chain, or 0 when none qualifies.
     */
    private int damePaloTieneEscaleraDe(int cuantas, String[] p_mano){
        int devuelve = 0;
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 0;
            boolean enc = false;
            while (!enc && i < 7) {
                i++;
                if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    if (palo == damePalo(p_mano[i])) {
                        numero = traduceNumeroInd(dameNumero(p_mano[i]));
                        cont++;
                    }
                }
            }
            if (cont + 1 == cuantas) {
                devuelve = palo;
            }
        }
        return devuelve;
    }

    /**
     * Returns the translated rank that has exactly cuantas copies counted from some start 0–5 to
     * the end of a sorted hand. Later starts in a group see fewer copies, so a group of four also
     * matches cuantas 3 from its second card. The last match in slot order wins; 0 means no match,
     * the same value that rank 1 translates to.
     */
    private int dameNumeroTieneCuantasIguales(int cuantas, String[] p_mano){
        int devuelve = 0;
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 0;
            while (i < 7) {
                i++;
                if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    cont++;
                }
            }
            if (cont + 1 == cuantas) {
                devuelve = numero;
            }
        }
        return devuelve;
    }

    /**
     * Works like the two-argument form, but tries starts 0–6 and never counts cards of rank
     * distintoDe, so it finds a second group apart from a known one.
     */
    private int dameNumeroTieneCuantasIguales(int cuantas, String[] p_mano, int distintoDe){
        int devuelve = 0;
        boolean res = false;
        for (int x = 0; x < 7 && !res; x++) {
            int i = x;
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 0;
            if(numero != distintoDe) {
                while (i < 7) {
                    i++;
                    if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                        cont++;
                    }
                }
            }
            if (cont + 1 == cuantas) {
                devuelve = numero;
            }
        }
        return devuelve;
    }

    /**
     * Works on any hand: it compacts and sorts its own copy, then tests whether some start 0–5
     * begins a same-suit chain of exactly cuantas consecutive translated ranks. Because later
     * starts in a longer run see shorter chains, a longer run also passes whenever the right start
     * falls within 0–5.
     */
    public boolean tieneEscaleraDe(int cuantas, String[] mano){
        String[] p_mano = ordenaCartasVacias(mano);
        p_mano = ordenaCartasNumero(p_mano);
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 0;
            boolean enc = false;
            while (!enc && i < 7) {
                i++;
                if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    if (palo == damePalo(p_mano[i])) {
                        numero = traduceNumeroInd(dameNumero(p_mano[i]));
                        cont++;
                    }
                }
            }
            if (cont + 1 == cuantas) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Chain search on an already sorted hand. It abandons a chain, resetting cont to 0, whenever
     * the chain's suit is distintoPalo and its current rank lies within
     * primerNumero..ultimoNumero. The check runs before each step, so after a card taken from the
     * last slot the chain is not checked again.
     */
    private boolean tieneEscaleraDe(int cuantas, String[] p_mano, int distintoPalo, int primerNumero, int ultimoNumero){
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 0;
            boolean enc = false;
            while (!enc && i < 7) {
                i++;
                if (palo == distintoPalo && numero >= primerNumero && numero <= ultimoNumero) {
                    cont = 0;
                    enc = true;
                } else {
                    if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                        if (palo == damePalo(p_mano[i])) {
                            numero = traduceNumeroInd(dameNumero(p_mano[i]));
                            cont++;
                        }
                    }
                }
            }
            if (cont + 1 == cuantas) {
                res = true;
            }
        }
        return res;
    }

    /**
     * True when some rank has exactly cuantas copies counted from a start 0–5 to the end, the
     * start card included; as with the chain checks, a larger group also passes for a smaller
     * cuantas. Blanks translate to -1, so trailing blanks are counted like cards of any other
     * rank.
     */
    private boolean tieneCuantasIguales(int cuantas, String[] p_mano){
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 1;
            while (i < 7) {
                i++;
                if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    cont++;
                }
            }
            if (cont == cuantas) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Counts the same way, but only starts whose translated rank is igualA are measured; any other
     * start keeps cont at 1. It returns at the first match.
     */
    private boolean tieneCuantasIguales(int cuantas, String[] p_mano, int igualA){
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 1;
            while (i < 7 && numero == igualA) {
                i++;
                if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    cont++;
                }
            }
            if (cont == cuantas) {
                res = true;
                return res;
            }
        }
        return res;
    }

    /**
     * Counts a group with an exclusion. With dePalo -1, starts of rank distintoDe are skipped, so
     * only a group of another rank is found. With a suit index, only the card of rank distintoDe
     * in suit dePalo is left out, both as a start and as a match; copies of that rank in other
     * suits still count, and every other rank counts in full.
     */
    private boolean tieneCuantasIguales(int cuantas, String[] p_mano, int distintoDe, int dePalo){
        boolean res = false;
        if (dePalo == -1){
            for (int x = 0; x < 6 && !res; x++) {
                int i = x;
                int numero = traduceNumeroInd(dameNumero(p_mano[i]));
                int cont = 1;
                while (i < 7 && numero != distintoDe) {
                    i++;
                    if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                        if (numero != distintoDe)
                            cont++;
                    }
                }
                if (cont == cuantas) {
                    res = true;
                }
            }
        } else {
            for (int x = 0; x < 6 && !res; x++) {
                int i = x;
                int numero = traduceNumeroInd(dameNumero(p_mano[i]));
                int palo = damePalo(p_mano[i]);
                int cont = 1;
                while (i < 7 && (numero != distintoDe || palo != dePalo)) {
                    i++;
                    if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                        if (numero != distintoDe || damePalo(p_mano[i])!=dePalo)
                            cont++;
                    }
                }
                if (cont == cuantas) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Works like the -1 mode above: it looks for a group of exactly cuantas cards of any rank
     * other than distintas and returns at the first match.
     */
    private boolean tieneCuantasIgualesDistintas(int cuantas, String[] p_mano, int distintas){
        boolean res = false;
        for (int x = 0; x < 6 && !res; x++) {
            int i = x;
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 1;
            while (i < 7 && numero != distintas) {
                i++;
                if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    cont++;
                }
            }
            if (cont == cuantas) {
                res = true;
                return res;
            }
        }
        return res;
    }

    /**
     * Finds the rank of the last group of three, then looks for another group of three with a
     * different rank.
     */
    private boolean tieneDosTrios(String[] p_mano){
        boolean enc = false;
        if (tieneCuantasIguales(3,p_mano)) {
            int numero = dameNumeroTieneCuantasIguales(3, p_mano);
            if (tieneCuantasIgualesDistintas(3,p_mano,numero)) {
                enc = true;
            }
        }
        return enc;
    }

    /**
     * Collects a same-suit chain whose start and steps avoid rank distintoDe, stopping at the
     * first start (0–6) whose chain has exactly cuantas cards; it returns them in
     * res[0..cuantas-1], with nulls after. A start of rank distintoDe does not reset res, and if
     * no start qualifies, the last attempt is returned.
     */
    private String[] vuelcaEscaleraDe(int cuantas, String[] p_mano, int distintoDe){
        String[] res = new String[8];
        boolean enc = false;
        for (int x = 0; x < 7 && !enc; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 0;
            if (numero != distintoDe) {
                res = new String[8];
                res[cont] = p_mano[i];
                while (i < 7) {
                    i++;
                    if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                        if (distintoDe != traduceNumeroInd(dameNumero(p_mano[i]))) {
                            if (palo == damePalo(p_mano[i])) {
                                numero = traduceNumeroInd(dameNumero(p_mano[i]));
                                cont++;
                                res[cont] = p_mano[i];
                            }
                        }
                    }
                }
            }
            if (cont + 1 == cuantas) {
                enc = true;
            }
        }
        return res;
    }

    /**
     * Performs the same collection without the rank exclusion; each start begins a new array, so
     * the result holds only the last chain tried.
     */
    private String[] vuelcaEscaleraDe(int cuantas, String[] p_mano){
        String[] res = new String[8];
        boolean enc = false;
        for (int x = 0; x < 7 && !enc; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 0;
            res = new String[8];
            res[cont] = p_mano[i];
            while (i < 7) {
                i++;
                if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    if (palo == damePalo(p_mano[i])) {
                        numero = traduceNumeroInd(dameNumero(p_mano[i]));
                        cont++;
                        res[cont] = p_mano[i];
                    }
                }
            }
            if (cont + 1 == cuantas) {
                enc = true;
            }
        }
        return res;
    }

    /**
     * Returns the first cuantas cards, in slot order, whose translated rank is numero; the other
     * entries stay null.
     */
    private String[] vuelcaParejaDe(int numero, int cuantas, String[] p_mano) {
        String[] res = new String[8];
        int cont = 0;
        for (int i = 0; i < 8; i++) {
            if (!p_mano[i].equals(" ")) {
                if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                    if (cont < cuantas) {
                        res[cont] = p_mano[i];
                        cont++;
                    }
                }
            }
        }
        return res;
    }

    /**
     * In mode 0, a 3-run that avoids the group's number is followed by the group. In mode 1, the
     * group, less the run's own card, is added after the run, capped at six cards; when that leaves
     * fewer than six, the six are two groups.
     */
    private String[] vuelcaManoTrioEscalera(String[] p_mano, int modo){
        // Any modo other than 0 or 1 returns eight nulls.
        String[] res = new String[8];
        int cont;
        if (modo == 0) {
            int numero = dameNumeroTieneCuantasIguales(3, p_mano);
            res = vuelcaEscaleraDe(3, p_mano,numero);
            // The run occupies slots 0–2, so the group is appended from slot 3; a group of four
            // fills slots 3–6.
            cont = 3;
            for (int i = 0; i < 8; i++) {
                if (!p_mano[i].equals(" ")) {
                    if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                        res[cont] = p_mano[i];
                        cont++;
                    }
                }
            }
            return res;
        } else if (modo == 1) {
            int numero = dameNumeroTieneCuantasIguales(3, p_mano);
            res = vuelcaEscaleraDe(3, p_mano);
            cont = 3;
            for (int i = 0; i < 8 && cont < 6; i++) {
                // Cards already in the run are skipped by equality with res[0..2], so the shared
                // card is not listed twice.
                if (!p_mano[i].equals(" ") && !p_mano[i].equals(res[0]) && !p_mano[i].equals(res[1]) && !p_mano[i].equals(res[2])) {
                    if (numero == traduceNumeroInd(dameNumero(p_mano[i]))) {
                        res[cont] = p_mano[i];
                        cont++;
                    }
                }
            }
            if (cont < 6) {
                res = vuelcaManoTrios(p_mano);
            }
        }
        return res;
    }

    /**
     * The first three cards of the last rank with three or more copies go to slots 0–2, then every
     * card of another such rank goes from slot 3 on. When no other rank qualifies, the lookup
     * yields 0, so any rank-1 cards are appended instead.
     */
    private String[] vuelcaManoTrios(String[] p_mano){
        int numero = dameNumeroTieneCuantasIguales(3,p_mano);
        String[] res = vuelcaParejaDe(numero,3,p_mano);
        int cont = 3;
        numero = dameNumeroTieneCuantasIguales(3,p_mano,numero);
        for(int i = 0; i < 8; i++){
            if (!p_mano[i].equals(" ")){
                if (numero == traduceNumeroInd(dameNumero(p_mano[i]))){
                    res[cont] = p_mano[i];
                    cont++;
                }
            }
        }
        return res;
    }

    /**
     * Finds two runs. The first 3-run fills slots 0–2. A second chain of exactly three cards is
     * then searched using the abandon rule of the five-argument tieneEscaleraDe, with the first
     * run's suit and rank range, and its cards fill slots 3–5. If none is found, the last attempt,
     * from slot 6, is used.
     */
    private String[] vuelcaEscaleras(String[] p_mano){
        String[] aux = new String[8];
        String[] res = vuelcaEscaleraDe(3,p_mano);
        int primerNumero = traduceNumeroInd(dameNumero(res[0]));
        int ultimoNumero = traduceNumeroInd(dameNumero(res[2]));
        int distintoPalo = damePalo(res[0]);
        boolean res2 = false;
        for (int x = 0; x < 7 && !res2; x++) {
            int i = x;
            int palo = damePalo(p_mano[i]);
            int numero = traduceNumeroInd(dameNumero(p_mano[i]));
            int cont = 0;
            boolean enc = false;
            aux = new String[8];
            aux[cont] = p_mano[i];
            while (!enc && i < 7) {
                i++;
                if (palo == distintoPalo && numero >= primerNumero && numero <= ultimoNumero) {
                    cont = 0;
                    enc = true;
                } else {
                    if ((numero + 1) == traduceNumeroInd(dameNumero(p_mano[i]))) {
                        if (palo == damePalo(p_mano[i])) {
                            numero = traduceNumeroInd(dameNumero(p_mano[i]));
                            cont++;
                            aux[cont] = p_mano[i];
                        }
                    }
                }
            }
            // cont 2 means three cards, the number of cards copied below.
            if (cont == 2) {
                res2 = true;
            }
        }
        res[3] = aux[0];
        res[4] = aux[1];
        res[5] = aux[2];
        return res;
    }

    /**
     * Packs all non-blank cards to the front, with nulls after; used when the whole hand combines.
     */
    private String[] vuelcaManoCombinada(String[] p_mano){
        String[] res = new String[8];
        int cont = 0;
        for(int i = 0; i < 8; i++){
            if (!p_mano[i].equals(" ")){
                res[cont] = p_mano[i];
                cont++;
            }
        }
        return res;
    }
}
