class  Aire3 {
    public static void main (String[] args) {
    Aire3Gui finestra = new Aire3Gui("Aire3");
    
    // Flags are set before init, so calcular and guardar already see them.
    for(int i=0;i<args.length;i++){
        if (args[i].equals("-p") || args[i].equals("--gnuplot")) 
	   finestra.plot = true;
        if (args[i].equals("-e") || args[i].equals("--eps")) 
	   finestra.eps = true;
    }
    
    finestra.init();
    finestra.show();
	
    }    
	
}
