package app.capture2

class StringListTypeToken : rc.a_2<List<String>>() { }
