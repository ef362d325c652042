/*
 * Tokens of JSLite, the JavaScript-like expression language of scene attributes and action
 * arguments. JGOJSLiteVisitor reads some tokens by number, so the rule order fixes them:
 * 37 Ellipsis, 38 NullLiteral, 39 BooleanLiteral, 40 DecimalLiteral, 41 HexIntegerLiteral,
 * 42 OctalIntegerLiteral, 43 Identifier, 44 StringLiteral.
 */
lexer grammar JGOJSLiteLexer;

OpenBracket:                '[';
CloseBracket:               ']';
OpenParen:                  '(';
CloseParen:                 ')';
OpenBrace:                  '{';
CloseBrace:                 '}';
SemiColon:                  ';';
Comma:                      ',';
QuestionMark:               '?';
Colon:                      ':';
Dot:                        '.';
Plus:                       '+';
Minus:                      '-';
BitNot:                     '~';
Not:                        '!';
Multiply:                   '*';
Divide:                     '/';
Modulus:                    '%';
RightShiftArithmetic:       '>>';
LeftShiftArithmetic:        '<<';
RightShiftLogical:          '>>>';
LessThan:                   '<';
MoreThan:                   '>';
LessThanEquals:             '<=';
GreaterThanEquals:          '>=';
Equals_:                    '==';
NotEquals:                  '!=';
IdentityEquals:             '===';
IdentityNotEquals:          '!==';
BitAnd:                     '&';
BitXOr:                     '^';
BitOr:                      '|';
And:                        '&&';
Or:                         '||';
ARROW:                      '=>';
UndefinedLiteral:           'undefined';

Ellipsis:                   '...';
NullLiteral:                'null';
BooleanLiteral:             'true' | 'false';

DecimalLiteral
    : DecimalIntegerLiteral '.' [0-9]* ExponentPart?
    | '.' [0-9]+ ExponentPart?
    | DecimalIntegerLiteral ExponentPart?
    ;
HexIntegerLiteral:          '0' [xX] [0-9a-fA-F]+;
OctalIntegerLiteral:        '0' [0-7]+;

Identifier:                 [a-zA-Z_$] [a-zA-Z0-9_$]*;

StringLiteral
    : '"' DoubleStringCharacter* '"'
    | '\'' SingleStringCharacter* '\''
    ;

WhiteSpaces:                [ \t\r\n\u000B\u000C\u00A0\u2028\u2029]+ -> skip;

fragment DoubleStringCharacter: ~["\\\r\n] | '\\' .;
fragment SingleStringCharacter: ~['\\\r\n] | '\\' .;
fragment DecimalIntegerLiteral: '0' | [1-9] [0-9]*;
fragment ExponentPart:          [eE] [+-]? [0-9]+;
