/*
 * Empty marker interfaces: any class can implement one without writing a member.
 */
package app.layout

// The property types that ScreenNode and ScreenAction return; their callers read no members.
interface Target
interface Payload
interface Unit2
interface Shape
interface Dimension
interface Rule
interface Spacing
interface Transform
interface Style
interface Layout
interface Frame
interface Effect
