/*
 * Holds the state of one four-seat game: per-seat names, points and flags, plus several integer
 * game fields. Its methods count the seats whose siguen flag is set, and reset those flags by
 * comparing points with limite_puntos.
 */
package log;

import java.util.ArrayList;

public class Partida {
  
  public int id_jug;
  public int mano;
  public int num_desc;
  public int ultimoGana;
  public int corta;
  public int fase;
  public int habla;
  public int num_mazo;
  public int num_velocidad;
  public int limite_puntos;
  public ArrayList<ArrayList<String>> finales;
  public String[] nombres = new String[4];
  public int[] puntos = new int[4];
  public int[] prestigios = new int[4];
  public int[] imagenes = new int[4];
  public int[] listos = new int[4];
  public boolean[] siguen = new boolean[4];
  
  public boolean quedanSiguen(){
    boolean resultado = true;
    int cont = 0;
    for(int i=0;i<4;i++){
      if(siguen[i])cont++;
     }
    // Gives false when one seat or none is still in; for example, only siguen[2] set gives false.
    if(cont<=1)resultado=false;
    return resultado;
  }
  
  public int numQuedanSiguen(){
    int cont = 0;
    for(int i=0;i<4;i++){
      if(siguen[i])cont++;
    }
    return cont;
  }
  
  public void actualizaSiguen(){
    for(int i=0;i<4;i++){
      // Points equal to the limit still count as in: with a limit of 100, a seat with 100 points
      // stays.
      if(puntos[i] > limite_puntos) siguen[i]=false;
      else siguen[i]=true;
    }
  }
}
