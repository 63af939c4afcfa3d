% reads the input file, canonizes it and writes it to the output file
go(XIN, XOUT) :-
	incoming(I),
	parse2(I, XIN),
	canon(XOUT, XIN),
	outgoing(O),
	parse2(O, XOUT).
