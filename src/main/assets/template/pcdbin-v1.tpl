RSv1,$(points|float x,float y,float z,float size,byte r,byte g,byte b,byte pad)
